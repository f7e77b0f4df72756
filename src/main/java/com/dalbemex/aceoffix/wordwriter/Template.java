/*
 * Collects data region and data tag definitions under one Template element, which the constructor
 * appends to the document root. Each define call appends a further child whose names are encoded
 * through XmlSerializer.encodeBase64, so repeated calls add duplicate children.
 */
package com.dalbemex.aceoffix.wordwriter;

import com.dalbemex.aceoffix.XmlSerializer;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Template {
	/**
	 * 发布为xml的整个文档结构.
	 */
	private Document document;
	/**
	 * 模板对应的元素.
	 */
	private Element templateElement;

	/**
	 * 定义数据区域.
	 * 
	 * @param dataRegionName
	 *            数据区域名称
	 * @param dataRegionCaption
	 *            数据区域标题
	 * @throws UnsupportedEncodingException
	 */
	public void defineDataRegion(final String dataRegionName, final String dataRegionCaption)
			throws UnsupportedEncodingException {
		// Both strings are encoded before the element is built, so an encoding failure leaves the
		// template unchanged.
		String dataRegionNameEncoding = XmlSerializer.encodeBase64(dataRegionName);
		String dataRegionCaptionEncoding = XmlSerializer.encodeBase64(dataRegionCaption);
		Element e = document.createElement("DefineDataRegion");
		e.setAttribute("Caption", dataRegionCaptionEncoding);
		e.setAttribute("Name", dataRegionNameEncoding);
		templateElement.appendChild(e);
	}

	/**
	 * 定义数据标记
	 * 
	 * @param dataTagName
	 *            数据标记名称
	 */
	public void defineDataTag(final String dataTagName) {
		try {
			// A null name, or one containing ';' such as "a;b", is rejected before anything is
			// appended.
			if (dataTagName == null || dataTagName.indexOf(';') >= 0) {
				throw new Exception("The parameter name is invalid.");
			}
			String dataTagNameEncoding = XmlSerializer.encodeBase64(dataTagName);
			Element e = document.createElement("DefineDataTag");
			e.setAttribute("Name", dataTagNameEncoding);
			templateElement.appendChild(e);
		} catch (Throwable ex) {
			// Any exception, including the checked one raised above, leaves this method unchecked
			// through rethrow.
			throw rethrow(ex);
		}
	}

	Template(final Document xmldoc) {
		document = xmldoc;
		templateElement = document.createElement("Template");
		document.getDocumentElement().appendChild(templateElement);
	}

	/**
	 * 原样抛出异常，不要求调用方声明受检异常.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so the cast is unchecked and the
		// original throwable propagates unchanged; the return type only lets callers write throw
		// rethrow(ex).
		throw (T) thrown;
	}
}
