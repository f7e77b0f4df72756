/*
 * Covers EditorTag writing a control stored on the request, and the open element rendered by
 * openDocument, createNewDocument and wordCompare. It also covers AceoffixLink.openWindow URLs and
 * the Server servlet's replies. Disk files and blank documents are not embedded in the page; the
 * open element carries a server-page link with aop and id parameters. get replays that link
 * against a newly initialised Server to check the bytes and Content-Disposition header it sends
 * back. The request, viewState, IE and assertFails helpers come from AceoffixCtrlTest.
 */
package com.dalbemex.aceoffix;

import static com.dalbemex.aceoffix.AceoffixCtrlTest.IE;
import static com.dalbemex.aceoffix.AceoffixCtrlTest.assertFails;
import static com.dalbemex.aceoffix.AceoffixCtrlTest.request;
import static com.dalbemex.aceoffix.AceoffixCtrlTest.viewState;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.jsp.JspException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.util.StreamUtils;

import com.dalbemex.aceoffix.tags.EditorTag;
import com.dalbemex.aceoffix.xafletrt.Server;

/** The JSP tag, opening, creating and comparing documents, the link for other browsers, and what the Server servlet sends for them. */
class OpenDocumentTest
{
	static AceoffixCtrl ctrl()
	{
		// A new control per call, for the IE agent and with the server page set, which
		// openDocument, createNewDocument and wordCompare require.
		AceoffixCtrl ctrl = new AceoffixCtrl(request(IE));
		ctrl.setServerPage("/server.ace");
		return ctrl;
	}

	/** The open element the control reads from the rendered page. */
	static String openElement(AceoffixCtrl ctrl)
	{
		String xml = viewState(ctrl.getHtmlCode("c1"), "__VIEWSTATEOFXCTRL");
		// The back-reference \1 makes the closing tag match the opening name. Without DOTALL the
		// match must lie on one line of the decoded XML, and the greedy .* runs to the last such
		// closing tag.
		Matcher m = Pattern.compile("<(WebOpen|WordCompare) .*</\\1>").matcher(xml);
		assertTrue(m.find(), xml);
		return m.group();
	}

	static String attribute(String element, String name)
	{
		// The leading space and the trailing =" keep "FileName" from matching "FileName2". Only
		// &amp; is unescaped, so a link's & separators come back usable by get.
		Matcher m = Pattern.compile(" " + name + "=\"([^\"]*)\"").matcher(element);
		assertTrue(m.find(), element);
		return m.group(1).replace("&amp;", "&");
	}

	/** The Server servlet of the example web app, with its placeholder files. */
	static Server server() throws Exception
	{
		Server server = new Server();
		// The resource base is the stubs/webapp folder relative to the working directory; the
		// servlet reads files such as aceoffixcc.ocx from it.
		server.init(new MockServletConfig(new MockServletContext("file:stubs/webapp")));
		return server;
	}

	/** The control's GET of a server-page link such as "/server.ace?aop=...&id=...". */
	static MockHttpServletResponse get(String link) throws Exception
	{
		// The URI is the link without its query. Each query pair must hold exactly one name=value:
		// split("=")[1] drops anything after a second = and throws if there is none.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", link.replaceAll("\\?.*", ""));
		for (String pair : link.substring(link.indexOf('?') + 1).split("&"))
			request.addParameter(pair.split("=")[0], pair.split("=")[1]);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// A new servlet is initialised for every request, so no servlet state is shared between
		// calls.
		server().service(request, response);
		return response;
	}

	@Test
	void tagWritesTheControlSetOnTheRequest() throws Exception
	{
		MockHttpServletRequest request = request(IE);
		MockPageContext page = new MockPageContext(new MockServletContext(), request);
		AceoffixCtrl ctrl = new AceoffixCtrl(request);
		ctrl.setServerPage("/server.ace");
		// The tag looks the control up by id on the shared request, so this id must equal the
		// tag's id.
		ctrl.setTagId("c1");
		EditorTag tag = new EditorTag();
		tag.setPageContext(page);
		tag.setId("c1");
		tag.doStartTag();
		tag.doEndTag();
		// The page writer buffers output; it must be flushed before the mock response holds the
		// HTML.
		page.getOut().flush();
		String html = ((MockHttpServletResponse) page.getResponse()).getContentAsString();
		assertTrue(html.contains("__VIEWSTATEOFXCTRL") && html.contains("<object id=\"c1\""), html);

		tag.setId("c2");
		// No control was set up for "c2", so doEndTag throws a JspException naming the setTagId
		// call.
		assertTrue(assertThrows(JspException.class, tag::doEndTag).getMessage().startsWith("You must call the setTagId(\"c2\") method"));
	}

	@Test
	void opensUrlOrDiskFileThroughTheServer(@TempDir File dir) throws Exception
	{
		AceoffixCtrl ctrl = ctrl();
		// An http URL passes through as FileName unchanged, the mode goes in by its enum name, and
		// the user name is base64-encoded.
		ctrl.openDocument("http://host/a.xls", OpenModeType.xlsReadOnly, "Tom");
		String open = openElement(ctrl);
		assertEquals("http://host/a.xls", attribute(open, "FileName"));
		assertEquals("xlsReadOnly", attribute(open, "OpenMode"));
		assertEquals(XmlSerializer.encodeBase64("Tom"), attribute(open, "UserName"));
		ctrl = ctrl();
		// Non-ASCII characters in the URL are kept as written, not percent-encoded.
		ctrl.openDocument("http://host/合同.doc", OpenModeType.docNormalEdit, "Tom");
		assertEquals("http://host/合同.doc", attribute(openElement(ctrl), "FileName"));

		File file = new File(dir, "report.doc");
		Files.write(file.toPath(), new byte[] { 1, 2, 3 });
		ctrl = ctrl();
		ctrl.openDocument("file://" + file.getPath(), OpenModeType.docNormalEdit, "Tom");
		String link = attribute(openElement(ctrl), "FileName");
		assertTrue(link.startsWith("/server.ace?aop=opendiskdoc&id="), link);
		MockHttpServletResponse response = get(link);
		assertArrayEquals(new byte[] { 1, 2, 3 }, response.getContentAsByteArray());
		assertEquals("attachment; filename=report.doc;", response.getHeader("Content-Disposition"));
		File other = new File(dir, "other.doc");
		Files.write(other.toPath(), new byte[] { 4 });
		// This id is built by hand for a file never passed to openDocument. The replacement of + /
		// = by -A, -S and -X leaves no = for get's split to cut, and the server answers with an
		// empty body.
		String otherId = XmlSerializer.encodeViewState("file=" + other + "&contenttype=application/octet-stream&filename=other.doc");
		assertEquals(0, get("/server.ace?aop=opendiskdoc&id=" + otherId.replace("+", "-A").replace("/", "-S").replace("=", "-X")).getContentAsByteArray().length);

		File text = new File(dir, "notes.txt");
		// notes.txt must exist so that the extension check, not the missing-file check, raises the
		// error.
		assertTrue(text.createNewFile());
		assertFails("documentURL cannot be empty.", () -> ctrl().openDocument("", OpenModeType.docNormalEdit, "Tom"));
		assertFails("The file \"" + dir + "/gone.doc\" on the server disk does not exist.", () -> ctrl().openDocument("file://" + dir + "/gone.doc", OpenModeType.docNormalEdit, "Tom"));
		assertFails("The file name extension of \"" + text + "\" cannot be supported.", () -> ctrl().openDocument("file://" + text, OpenModeType.docNormalEdit, "Tom"));
		// A .ppt URL with a doc open mode is refused.
		assertFails("Make sure that the OpenMode is consistent with the file type of the document \"http://host/a.ppt\".", () -> ctrl().openDocument("http://host/a.ppt", OpenModeType.docNormalEdit, "Tom"));
		// This message ends with a space and lacks the "before calling this method" wording that
		// getHtmlCode uses.
		assertFails("You must call the setServerPage method. ", () -> new AceoffixCtrl(request(IE)).openDocument("http://host/a.doc", OpenModeType.docNormalEdit, "Tom"));
	}

	@Test
	void createsEachVersionFromTheServersBlankDocument() throws Exception
	{
		// Both arrays are indexed by DocumentVersion ordinal, so entries must follow the enum's
		// declaration order. They hold the expected download name and the blank-document resource
		// beside the Server class.
		String[] names = { "newword.doc", "newexcel.xls", "newppt.ppt", "newword.docx", "newexcel.xlsx", "newppt.pptx" };
		String[] resources = { "file001.w03", "file002.e03", "file003.p03", "file001.w07", "file002.e07", "file003.p07" };
		for (DocumentVersion version : DocumentVersion.values())
		{
			AceoffixCtrl ctrl = ctrl();
			ctrl.createNewDocument("Tom", version);
			String link = attribute(openElement(ctrl), "FileName");
			assertTrue(link.startsWith("/server.ace?aop=createnewdoc&id="), link);
			MockHttpServletResponse response = get(link);
			assertEquals("attachment; filename=" + names[version.ordinal()] + ";", response.getHeader("Content-Disposition"));
			// The servlet's reply must equal the class-path resource byte for byte.
			try (InputStream blank = Server.class.getResourceAsStream(resources[version.ordinal()]))
			{
				assertArrayEquals(StreamUtils.copyToByteArray(blank), response.getContentAsByteArray());
			}
		}
		assertFails("You must call the setServerPage method. ", () -> new AceoffixCtrl(request(IE)).createNewDocument("Tom", DocumentVersion.Word2003));
	}

	@Test
	void comparesTwoWordDocuments(@TempDir File dir) throws Exception
	{
		File second = new File(dir, "v2.docx");
		// The file is left empty; the assertions cover only the link and the header.
		assertTrue(second.createNewFile());
		AceoffixCtrl ctrl = ctrl();
		ctrl.wordCompare("http://host/v1.doc", "file://" + second, OpenModeType.docReadOnly, "Tom");
		String compare = openElement(ctrl);
		assertTrue(compare.startsWith("<WordCompare "), compare);
		assertEquals("http://host/v1.doc", attribute(compare, "FileName"));
		assertTrue(attribute(compare, "FileName2").startsWith("/server.ace?aop=opendiskdoc&id="));
		assertEquals("attachment; filename=v2.docx;", get(attribute(compare, "FileName2")).getHeader("Content-Disposition"));

		File sheet = new File(dir, "v3.xls");
		assertTrue(sheet.createNewFile());
		assertFails("documentURL cannot be empty.", () -> ctrl().wordCompare("", "http://host/v2.doc", OpenModeType.docReadOnly, "Tom"));
		assertFails("documentURL2 cannot be empty.", () -> ctrl().wordCompare("http://host/v1.doc", null, OpenModeType.docReadOnly, "Tom"));
		// docNormalEdit is refused; the message names the only two modes allowed.
		assertFails("The OpenMode only can be docFinalizeDraft and docReadOnly.", () -> ctrl().wordCompare("http://host/v1.doc", "http://host/v2.doc", OpenModeType.docNormalEdit, "Tom"));
		// An existing .xls as the second file is refused because its extension is not a
		// Word-document one.
		assertFails("The file name extension of \"" + sheet + "\" must be Word document.", () -> ctrl().wordCompare("http://host/v1.doc", "file://" + sheet, OpenModeType.docReadOnly, "Tom"));
	}

	@Test
	void linkResolvesRelativeUrlsAndCarriesCookies()
	{
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/app/pages/list.jsp");
		request.setContextPath("/app");
		request.setCookies(new Cookie("JSESSIONID", "42"));
		// A relative URL resolves against the request URI's folder /app/pages/, and the type
		// "Word" is lowercased. The cookies are joined as name=value; and view-state encoded as
		// the fourth part.
		assertEquals("Aceoffix://|http://localhost/app/pages/editor.jsp?id=1|word|" + XmlSerializer.encodeViewState("JSESSIONID=42;") + "|",
				AceoffixLink.openWindow(request, "editor.jsp?id=1", "Word"));
		// A leading slash resolves against the context path /app, and here the expected form
		// carries an explicit :80.
		assertTrue(AceoffixLink.openWindow(request, "/editor.jsp", "Word").startsWith("Aceoffix://|http://localhost:80/app/editor.jsp|"));
		// A null request is accepted when the URL is already absolute.
		assertTrue(AceoffixLink.openWindow(null, "https://host/a.doc", "Word").startsWith("Aceoffix://|https://host/a.doc|word|"));
		assertFails("The URL parameter cannot be empty.", () -> AceoffixLink.openWindow(request, "", "Word"));
	}

	@Test
	void serverServesTheControlAndTheLocalSystemPage() throws Exception
	{
		MockHttpServletResponse control = get("/aceoffixcc.ocx?x=1");
		// The .ocx file is read from the stub web-app folder and sent as an attachment.
		assertTrue(control.getContentAsString().startsWith("Placeholder for aceoffixcc.ocx"));
		assertEquals("attachment; filename=aceoffixcc.ocx;", control.getHeader("Content-Disposition"));

		try (InputStream blank = Server.class.getResourceAsStream("file001.w03"))
		{
			// filepath names a class-path resource beside Server, and the reply carries its bytes.
			assertArrayEquals(StreamUtils.copyToByteArray(blank), get("/server.ace?filepath=file001.w03&contenttype=application/msword&filename=a.doc").getContentAsByteArray());
		}
		// Naming the Server class file yields an empty body.
		assertEquals(0, get("/server.ace?filepath=Server.class&contenttype=application/octet-stream&filename=a").getContentAsByteArray().length);
		// A server-page request without any recognised parameter returns a page holding the
		// not-registered text.
		assertTrue(get("/server.ace?x=1").getContentAsString().contains("The product is not registered."));
		MockHttpServletRequest remote = new MockHttpServletRequest("GET", "/server.ace");
		// MockHttpServletRequest defaults the server name to localhost; with another host the
		// servlet answers with the security notice instead.
		remote.setServerName("example.org");
		MockHttpServletResponse response = new MockHttpServletResponse();
		server().service(remote, response);
		assertTrue(response.getContentAsString().startsWith("For security reasons"));
	}
}
