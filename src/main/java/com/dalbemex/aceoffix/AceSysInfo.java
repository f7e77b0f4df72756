/*
 * Exposes a fixed server version string through a static getter backed by a private static field.
 */
package com.dalbemex.aceoffix;

/**
 * Aceoffix系统信息
 */
public class AceSysInfo 
{
	/**
	 * 获取服务器端版本号
	 * @return 服务器端版本号
	 */
    public static String getServerVersion()
    {
    	return serverVersion;
    }
    private static String serverVersion = "5.7.0.10";
}
