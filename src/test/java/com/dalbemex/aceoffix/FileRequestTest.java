/*
 * Builds the body the control posts when saving a file and feeds it to FileRequest through a mock
 * request. It then checks the decoded names, text, form fields and bytes, saving to disk, the
 * markers written to the response, and the errors for wrong or short posts. The body helper lays
 * out a separator line, the File1 header, the base64 data and the trailing XML. FileRequest must
 * find them in that order.
 */
package com.dalbemex.aceoffix;

import static com.dalbemex.aceoffix.AceoffixCtrlTest.assertFails;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class FileRequestTest
{
	static MockHttpServletRequest post(String body)
	{
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/savefile.jsp");
		// getBytes uses the platform charset; every body built here is ASCII, so the charset does
		// not change the bytes.
		request.setContent(body.getBytes());
		return request;
	}

	/** The control's post: separator, File1 header with 72 base64 characters a line, then the trailing XML. */
	static String body(String fileName, String htmlFolder, int fileSize, byte[] content, String trailingXml)
	{
		// This is the commons-codec encoder with 72-character lines and CRLF separators. For 20000
		// bytes that is 6667 groups of 4, 26668 characters, so 371 lines.
		String base64 = new String(new Base64(72, "\r\n".getBytes()).encode(content));
		// LocalFileName always carries base64 of the same Windows path, while FileName is inserted
		// raw, so a caller can pass a percent-encoded name.
		return "-----------------------------7d9\r\n<File1 dt:dt=\"bin.base64\" FileName=\"" + fileName + "\" LocalFileName=\""
				+ XmlSerializer.encodeBase64("C:\\My Docs\\Draft.DOCX") + "\" HtmlFolder=\"" + htmlFolder + "\" FileSize=\"" + fileSize + "\">"
				+ base64 + trailingXml;
	}

	/**
	 * The part after the data: it closes File1, then holds base64 document text and two base64
	 * name/value form fields under HTMLFields.
	 */
	static final String TRAILING = "</File1><DocumentText>" + XmlSerializer.encodeBase64("Hello world") + "</DocumentText><HTMLFields>"
			+ "<Field Name=\"" + XmlSerializer.encodeBase64("USER") + "\">" + XmlSerializer.encodeBase64("Tom") + "</Field>"
			+ "<Field Name=\"" + XmlSerializer.encodeBase64("DEPT") + "\">" + XmlSerializer.encodeBase64("Sales") + "</Field>"
			+ "</HTMLFields></root>";

	@Test
	void savesPostedFileByteForByte(@TempDir Path dir) throws Exception
	{
		byte[] content = new byte[20000];
		// A seeded Random gives the same 20000 bytes on every run.
		new Random(5).nextBytes(content);
		MockHttpServletResponse response = new MockHttpServletResponse();
		FileRequest fr = new FileRequest(post(body("Contract%20v2.Doc", "", content.length, content, TRAILING)), response);

		// FileName is URL-decoded (%20 becomes a space) and its extension lowercased, ".Doc" to
		// ".doc". The local name comes back decoded, with ".DOCX" lowercased to ".docx".
		assertEquals("Contract v2.Doc", fr.getFileName());
		assertEquals(".doc", fr.getFileExtName());
		assertEquals("C:\\My Docs\\Draft.DOCX", fr.getLocalFileName());
		assertEquals(".docx", fr.getLocalFileExtName());
		assertEquals(20000, fr.getFileSize());
		assertEquals("Hello world", fr.getDocumentText());
		// Field lookups ignore case: "user" finds USER and "Dept" finds DEPT.
		assertEquals("Tom", fr.getFormField("user"));
		assertEquals("Sales", fr.getFormField("Dept"));
		assertFails("The form field (HTML INPUT tag) whose name is \"x\" does not exist.", () -> fr.getFormField("x"));
		assertArrayEquals(content, fr.getFileBytes());
		try (FileInputStream in = fr.getFileStream())
		{
			// Only the first byte is read; masking it to 0..255 matches what InputStream.read
			// returns.
			assertEquals(content[0] & 0xff, in.read());
		}
		Path saved = dir.resolve(fr.getFileName());
		fr.saveToFile(saved.toString());
		assertArrayEquals(content, Files.readAllBytes(saved));
		byte[] small = { 1, 2, 3 };
		// Three bytes encode to four characters, a single short line, which must decode just as
		// the multi-line case does.
		assertArrayEquals(small, new FileRequest(post(body("a.doc", "", 3, small, TRAILING)), new MockHttpServletResponse()).getFileBytes());

		// On close the response gets the markers in the order show-self with its two numbers,
		// save-OK, then the custom result. The custom text is HTML-escaped, so "<7>" becomes
		// "&lt;7&gt;".
		fr.showPage(2, 1);
		fr.setCustomSaveResult("id=<7>");
		fr.close();
		assertEquals("<!--Aceoffix_ServerPage_ShowSelf_8EA6_2_1--><!--Aceoffix_ServerPage_SaveOK_6E93-->"
				+ "<!--Aceoffix_CustomSaveResult_F03Eid=&lt;7&gt;-->", response.getContentAsString());
	}

	@Test
	void savesHtmlFolderFilesBesideThePage(@TempDir Path dir) throws Exception
	{
		byte[] image = new byte[300];
		new Random(6).nextBytes(image);
		FileRequest fr = new FileRequest(post(body("img01.png", "page_files", image.length, image, "</File1></root>")),
				new MockHttpServletResponse());
		// With HtmlFolder set, saveToFile writes into that folder beside the given page path under
		// the posted FileName. Here that is dir/page_files/img01.png, not page.htm itself.
		fr.saveToFile(dir.resolve("page.htm").toString());
		assertArrayEquals(image, Files.readAllBytes(dir.resolve("page_files/img01.png")));

		FileRequest escaping = new FileRequest(post(body("x.png", "../out", image.length, image, "</File1></root>")),
				new MockHttpServletResponse());
		// A folder of "../out" points outside the page's directory, and saveToFile throws.
		assertThrows(Exception.class, () -> escaping.saveToFile(dir.resolve("page.htm").toString()));
	}

	@Test
	void refusesDirectVisitsOtherPostsAndIncompleteFiles()
	{
		MockHttpServletResponse response = new MockHttpServletResponse();
		assertFails("You cannot directly view this page because this page only accepts the requests from AceoffixCtrl.", () -> new FileRequest(new MockHttpServletRequest("GET", "/savefile.jsp"), response));
		// A body whose root is ExcelReader is refused with a pointer to Workbook.
		assertFails("You should create com.dalbemex.aceoffix.excelreader.Workbook object to get your data.", () -> new FileRequest(post("--sep\r\n<ExcelReader>abc</ExcelReader>\r\n"), response));
		// A File1 header with nothing after it fails at construction.
		assertFails("The file data have errors!", () -> new FileRequest(post("--sep\r\n<File1 dt:dt=\"bin.base64\" FileName=\"a.doc\" FileSize=\"3\">\r\n"), response));

		byte[] content = new byte[200];
		// Declared FileSize 400 with only 200 bytes sent still constructs. The shortfall only
		// surfaces when the bytes are read or saved.
		FileRequest cut = new FileRequest(post(body("a.doc", "", 400, content, TRAILING)), response);
		assertFails("The file is not completely received.", cut::getFileBytes);
		assertFails("The file is not completely received.", () -> cut.saveToFile("a.doc"));
	}
}
