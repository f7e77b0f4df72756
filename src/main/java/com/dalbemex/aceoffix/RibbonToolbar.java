/*
 * Each call to getEncodeXML encodes the same fixed XML again, and instances hold no state.
 */
package com.dalbemex.aceoffix;

/**
 * 控件中的RibbonBar功能区对象，由AceoffixCtrl.getRibbonBar()创建。
 */
public class RibbonToolbar
{
	// 功能区设置的XML，尚无可设置的项
	private static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><RibbonBar></RibbonBar>";

	/**
	 * Package-private, so only same-package code can construct one.
	 */
	RibbonToolbar()
	{
	}

	/**
	 * 获取编码后的功能区XML，写入控件设置的RibbonEncodeXML节点。
	 * 
	 * @return Base64编码的XML
	 */
	String getEncodeXML()
	{
		return XmlSerializer.encodeBase64(XML);
	}
}
