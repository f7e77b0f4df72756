/*
 * Checks what AceoffixCtrl renders for a request, chosen by its User-Agent header. The outcomes
 * covered are an object tag plus a hidden field whose value XmlSerializer.decodeViewState turns
 * into the settings XML, a plugin object tag, a text hint, or an error. The static helpers
 * request, viewState and assertFails, and the IE constant, are imported by the other test classes.
 * Changing their signatures or matching rules therefore changes those tests too.
 */
package com.dalbemex.aceoffix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.springframework.mock.web.MockHttpServletRequest;

class AceoffixCtrlTest
{
	/**
	 * The first test expects this user agent to get the classid object tag; OpenDocumentTest uses
	 * it so its controls render the same way.
	 */
	static final String IE = "Mozilla/5.0 (Windows NT 10.0; WOW64; Trident/7.0; rv:11.0) like Gecko";

	static MockHttpServletRequest request(String userAgent)
	{
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/editor.jsp");
		request.addHeader("User-Agent", userAgent);
		return request;
	}

	/** The decoded XML of a hidden view-state field in the rendered HTML. */
	static String viewState(String html, String field)
	{
		// The field name goes into the pattern unescaped, so it must hold no regex metacharacters.
		// The name and id attributes must appear in this order with single spaces, and the
		// captured value stops at the first double quote.
		Matcher m = Pattern.compile("name=\"" + field + "\" id=\"" + field + "\" value=\"([^\"]*)\"").matcher(html);
		// The whole rendered HTML is the failure message, so a missing field shows what was
		// actually written.
		assertTrue(m.find(), html);
		return XmlSerializer.decodeViewState(m.group(1));
	}

	static void assertFails(String message, Executable call)
	{
		// Any Exception subtype is accepted, but its message must match exactly, including
		// trailing spaces such as the one after "this method. ".
		assertEquals(message, assertThrows(Exception.class, call).getMessage());
	}

	@Test
	void rendersObjectTagAndSettingsForIE()
	{
		AceoffixCtrl ctrl = new AceoffixCtrl(request(IE));
		ctrl.setServerPage("/server.ace");
		ctrl.setSaveFilePage("savefile.jsp");
		ctrl.setBorderStyle(BorderStyleType.BorderNone);
		ctrl.setTheme(ThemeType.Office2007);
		ctrl.setTitlebar(false);
		// The expected 197121 is red + green*256 + blue*65536 = 1 + 512 + 196608, so the colour is
		// packed with red in the low byte.
		ctrl.setMenubarColor(new Color(1, 2, 3));
		ctrl.setCaption("Contract");
		ctrl.setSaveFileMaxSize(100);
		ctrl.setJsFunction_AfterDocumentOpened("afterOpen");
		ctrl.addCustomToolButton("Save", "save()", 1);
		// The returned ribbon bar is discarded; the expected XML below still includes a
		// RibbonEncodeXML element.
		ctrl.getRibbonBar();

		String html = ctrl.getHtmlCode("AceoffixCtrl1");

		assertTrue(html.contains("<object id=\"AceoffixCtrl1\" height=\"100%\" width=\"100%\" classid=\"clsid:CD1A8721-F80B-4017-8F71-7A2EAC5C3FEF\">"), html);
		String xml = viewState(html, "__VIEWSTATEOFXCTRL");
		assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><AceoffixCtrl>"), xml);
		// Each entry is a substring check, so element order is not asserted. Caption and the
		// button caption are expected base64-encoded, while page URLs and function names stay
		// plain.
		for (String expected : new String[] { "<BorderStyle>2</BorderStyle>", "<Theme>1</Theme>", "<Titlebar>0</Titlebar>",
				"<MenubarColor>197121</MenubarColor>", "<Caption>" + XmlSerializer.encodeBase64("Contract") + "</Caption>",
				"<ServerPage>/server.ace</ServerPage>", "<SaveFilePage>savefile.jsp</SaveFilePage>", "<SaveFileMaxSize>100</SaveFileMaxSize>",
				"<JsFunction_AfterDocumentOpened>afterOpen</JsFunction_AfterDocumentOpened>",
				"<ButtonItem Caption=\"" + XmlSerializer.encodeBase64("Save") + "\" IconIndex=\"1\" JsFunction=\"save()\"></ButtonItem>",
				"<NewOCXVersion>0,0,0,0</NewOCXVersion>", "<RibbonEncodeXML>" })
		{
			assertTrue(xml.contains(expected), expected + " in " + xml);
		}
	}

	@Test
	void otherBrowsersGetThePluginTagOrAHint()
	{
		AceoffixCtrl ctrl = new AceoffixCtrl(request("Mozilla/5.0 (Windows NT 10.0; rv:40.0) Gecko/20100101 Firefox/40.0"));
		ctrl.setServerPage("/server.ace");
		// With setVisible(false), the expected tag has height and width 0 instead of 100%.
		ctrl.setVisible(false);
		assertTrue(ctrl.getHtmlCode("c1").contains("<object id=\"c1\" height=\"0\" width=\"0\" type=\"application/x-aceoffix-plugin\""));

		ctrl = new AceoffixCtrl(request("Mozilla/5.0 (Windows NT 10.0) AppleWebKit/537.36 Chrome/120.0.0.0 Safari/537.36"));
		ctrl.setServerPage("/server.ace");
		String html = ctrl.getHtmlCode("c1");
		// For this user agent the page carries only the hint text and no object tag at all.
		assertTrue(html.contains("Recommend using AceoffixLink") && !html.contains("<object"), html);
	}

	@Test
	void refusesWithoutServerPageOrWithSlashUrl()
	{
		AceoffixCtrl ctrl = new AceoffixCtrl(request(IE));
		// Without setServerPage, getHtmlCode throws instead of rendering.
		assertFails("You must call the setServerPage method before calling this method. ", () -> ctrl.getHtmlCode("c1"));

		MockHttpServletRequest slash = request(IE);
		// A request URI ending in "/" does not throw; the page instead holds an error text and no
		// object tag.
		slash.setRequestURI("/app/");
		AceoffixCtrl ctrl2 = new AceoffixCtrl(slash);
		ctrl2.setServerPage("/server.ace");
		String html = ctrl2.getHtmlCode("c1");
		assertTrue(html.contains("the request URL cannot endwith \"/\"") && !html.contains("<object"), html);
	}
}
