/*
 * Builds a custom-scheme link string that carries an absolute document URL, the lower-cased open
 * type and the caller's request cookies, with fields separated by '|'. Relative URLs are resolved
 * against the current request: a leading slash means relative to the context root, and anything
 * else means relative to the directory of the request URL.
 */
package com.dalbemex.aceoffix;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

/**
 * 可对微软Office文档进行在线编辑的超链接
 */
public class AceoffixLink 
{
	/**
	 * 生成能打开Office文档并进行在线编辑的超级链接
	 * @param request HttpServletRequest对象实例
	 * @param openURL 要打开的Office文档地址
	 * @param openType 文档打开方式
	 * @return 打开Office文档并进行在线编辑的超级链接。
	 */
	@SneakyThrows
	public static String openWindow(HttpServletRequest request, String openURL, String openType)
	{		
		// Each cookie becomes name=value; in turn, so cookies a=1 and b=2 give "a=1;b=2;". With no
		// request or no cookies the string stays empty.
		String cookie = "";
		if (request != null)
		{
			Cookie[] cookies = request.getCookies();
			if (cookies != null)
			{
				for (int i = 0; i < cookies.length; i++)
				{
					Cookie cookieItem = cookies[i];
					cookie += cookieItem.getName() + "=" + cookieItem.getValue() + ";";
				}
			}
		}
      
		String newURL = openURL;
		if (newURL.length() <= 0)
		{
			throw new Exception("The URL parameter cannot be empty.");
		}

		String lowerURL = openURL.toLowerCase();
		if (!(lowerURL.startsWith("http://") || lowerURL.startsWith("https://")))
		{
			// The request is used here without the null check above, so resolving a relative URL
			// needs a request.
			String fullURL = request.getScheme() + "://" + request.getServerName()
	            + ":" + request.getServerPort() + request.getContextPath() + "/";
			if (newURL.charAt(0) == '/')
			{
				newURL = fullURL + newURL.substring(1);
			}
			else 
			{
				String requestURL = request.getRequestURL().toString();
				int pos = requestURL.lastIndexOf('/');
				newURL = requestURL.substring(0, pos + 1) + openURL;
			}
		}
		return "Aceoffix://|" + newURL + "|" + openType.toLowerCase() + "|" + XmlSerializer.encodeViewState(cookie) + "|";
	}
}
