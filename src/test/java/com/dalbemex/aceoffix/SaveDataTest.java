/*
 * Feeds save-data posts to WordDocument, Workbook and WordRequest through a mock request, and the
 * same text to WordDocumentPHP and WorkbookPHP through load. It then checks data regions, tables,
 * cells, shapes, sheets, defined names, form fields and the markers each sends on close. Every
 * body is built the same way: an inner XML document is view-state encoded and wrapped in a root
 * element whose name picks the reader. A wrong root makes the constructor or load throw, in most
 * cases with a pointer to the right class. Names and values inside are base64 strings from
 * XmlSerializer.encodeBase64, while raw shape bytes use the commons-codec encoder.
 */
package com.dalbemex.aceoffix;

import static com.dalbemex.aceoffix.AceoffixCtrlTest.assertFails;
import static com.dalbemex.aceoffix.XmlSerializer.encodeBase64;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.dalbemex.aceoffix.excelreader.DataFieldCollection;
import com.dalbemex.aceoffix.excelreader.Sheet;
import com.dalbemex.aceoffix.excelreader.Table;
import com.dalbemex.aceoffix.excelreader.Workbook;
import com.dalbemex.aceoffix.excelreader.WorkbookPHP;
import com.dalbemex.aceoffix.wordreader.DataRegion;
import com.dalbemex.aceoffix.wordreader.WordDocument;
import com.dalbemex.aceoffix.wordreader.WordDocumentPHP;

/** The save-data pages: the control posts a reader root whose text is the view-state encoded data XML. */
class SaveDataTest
{
	static String text(String root, String xml)
	{
		// The XML declaration is added before encoding, so the readers get a whole XML document;
		// the root name stays outside the encoded text.
		return "<" + root + ">" + XmlSerializer.encodeViewState("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml) + "</" + root + ">";
	}

	static MockHttpServletRequest post(String root, String xml)
	{
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/savedata.jsp");
		request.setContent(text(root, xml).getBytes());
		return request;
	}

	/**
	 * Save-data form fields are Input elements, whereas the FileRequest post uses Field; names and
	 * values are base64.
	 */
	static final String FIELDS = "<HTMLFields><Input Name=\"" + encodeBase64("USER") + "\">" + encodeBase64("Tom") + "</Input>"
			+ "<Input Name=\"" + encodeBase64("DEPT") + "\">" + encodeBase64("Sales") + "</Input></HTMLFields>";

	/**
	 * Seven bytes that saveAsJPG must write back unchanged.
	 */
	static final byte[] JPG = { (byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9 };

	static String region(String name, String value, String content)
	{
		// The region name is sent with the ACE_ prefix; getName returns it without, and
		// openDataRegion accepts either form.
		return "<DataRegion Name=\"" + encodeBase64("ACE_" + name) + "\" Value=\"" + encodeBase64(value) + "\">" + content + "</DataRegion>";
	}

	/**
	 * Three regions in the order Title, Items, Attachment. Items holds a region-level shape plus a
	 * 2x2 table whose cell R2 C1 has its own shape, and Attachment's body is a base64 file.
	 */
	static final String WORD = "<WordDocument>" + region("Title", "Annual report", "")
			+ region("Items", "", "<Shapes><Shape Index=\"1\">" + org.apache.commons.codec.binary.Base64.encodeBase64String(JPG) + "</Shape></Shapes><Tables><Table Index=\"1\" ColsCount=\"2\" RowsCount=\"2\">"
					+ "<Cell R=\"1\" C=\"1\" V=\"" + encodeBase64("Pen") + "\"/><Cell R=\"1\" C=\"2\" V=\"" + encodeBase64("3") + "\"/>"
					+ "<Cell R=\"2\" C=\"1\" V=\"" + encodeBase64("Ink") + "\"><Shapes><Shape Index=\"1\">" + encodeBase64("cell") + "</Shape></Shapes></Cell>"
					+ "<Cell R=\"2\" C=\"2\" V=\"" + encodeBase64("5") + "\"/></Table></Tables>")
			+ region("Attachment", "", encodeBase64("file body")) + FIELDS + "</WordDocument>";

	@Test
	void wordDocumentReadsRegionsTablesShapesAndFields(@TempDir Path dir) throws Exception
	{
		MockHttpServletResponse response = new MockHttpServletResponse();
		WordDocument doc = new WordDocument(post("WordReader", WORD), response);
		ArrayList regions = doc.getDataRegions();
		// Regions come back in document order, so index 2 is Attachment.
		assertEquals(3, regions.size());
		assertEquals("Attachment", ((DataRegion) regions.get(2)).getName());

		DataRegion title = doc.openDataRegion("Title");
		assertEquals("Title", title.getName());
		assertEquals("Annual report", title.getValue());
		// The prefixed name finds the same region as the bare one; Attachment's body decodes to
		// the file bytes.
		assertEquals("file body", new String(doc.openDataRegion("ACE_Attachment").getFileBytes()));
		DataRegion items = doc.openDataRegion("Items");
		assertEquals("Pen", items.openTable(1).openCellRC(1, 1).getValue());
		assertEquals("5", items.openTable(1).openCellRC(2, 2).getValue());
		// Cell R2 C1 reports its one nested shape.
		assertEquals(1, items.openTable(1).openCellRC(2, 1).getShapes().size());
		Path jpg = dir.resolve("shape.jpg");
		// The region's shape 1 is the JPG array, and the file on disk must equal it.
		items.openShape(1).saveAsJPG(jpg.toString());
		assertArrayEquals(JPG, Files.readAllBytes(jpg));
		assertEquals("Tom", doc.getFormField("user"));
		assertEquals("Sales", doc.getFormField("DEPT"));

		// Lookups add ACE_ to the given name, as the error message shows.
		assertFails("The DataRegion DataRegionName = \"ACE_Nope\" does not exist.", () -> doc.openDataRegion("Nope"));
		assertFails("The form field (HTML INPUT tag) whose name is \"nope\" does not exist.", () -> doc.getFormField("nope"));
		assertFails("The table index = \"2\" does not exist.", () -> items.openTable(2));
		// Row 3 is past RowsCount 2, so openCellRC throws.
		assertThrows(Exception.class, () -> items.openTable(1).openCellRC(3, 1));

		doc.showPage(1, 0);
		doc.setCustomSaveResult("<ok>");
		doc.close();
		// The marker order matches FileRequest: show-self with its two numbers, save-OK, then the
		// custom result HTML-escaped, "<ok>" to "&lt;ok&gt;".
		assertEquals("<!--Aceoffix_ServerPage_ShowSelf_8EA6_1_0--><!--Aceoffix_ServerPage_SaveOK_6E93-->"
				+ "<!--Aceoffix_CustomSaveResult_F03E&lt;ok&gt;-->", response.getContentAsString());

		// An ExcelReader root is refused with a pointer to Workbook.
		assertFails("You should create com.dalbemex.aceoffix.excelreader.Workbook object to get your data.",
				() -> new WordDocument(post("ExcelReader", WORD), response));
	}

	@Test
	void wordDocumentPHPReadsTheSameFromText() throws Exception
	{
		WordDocumentPHP doc = new WordDocumentPHP();
		// The PHP variants take the wrapped text through load instead of reading a request.
		doc.load(text("WordReader", WORD));
		assertEquals("Annual report", doc.openDataRegion("Title").getValue());
		assertEquals("Ink", doc.openDataRegion("Items").openTable(1).openCellRC(2, 1).getValue());
		assertEquals(3, doc.getDataRegions().size());
		assertEquals("Sales", doc.getFormField("dept"));
		assertFails("The DataRegion DataRegionName = \"ACE_Nope\" does not exist.", () -> doc.openDataRegion("Nope"));
		doc.setCustomSaveResult("saved");
		// close returns the markers as a string instead of writing them; without showPage the
		// save-OK marker comes first.
		assertEquals("<!--Aceoffix_ServerPage_SaveOK_6E93--><!--Aceoffix_CustomSaveResult_F03Esaved-->", doc.close());
		doc.showPage(3, 1);
		// After showPage the next close starts with show-self, so the same object is closed twice
		// here.
		assertTrue(doc.close().startsWith("<!--Aceoffix_ServerPage_ShowSelf_8EA6_3_1-->"));
		// A File1 root is refused with a pointer to FileRequest.
		assertFails("You should create com.dalbemex.aceoffix.FileRequest object to get your file.",
				() -> new WordDocumentPHP().load("<root><File1>x</File1></root>"));
	}

	static String lines(String... rows)
	{
		// Rows are joined with CRLF and the whole grid base64-encoded; within a row the columns
		// are tab-separated, as in the EXCEL Values and Texts attributes.
		return encodeBase64(String.join("\r\n", rows));
	}

	/** Sheet1's grid is A1:C3; row 1 is a header, B2:C3 the items table. */
	static final String EXCEL = "<Workbook><Sheet Name=\"" + encodeBase64("Sheet1") + "\">"
			+ "<DataValues RangeAddress=\"A1:C3\" Values=\"" + lines("Name\tQty\tPrice", "Pen\t3\t1.5", "Ink\t5\t0.25")
			+ "\" Texts=\"" + lines("Name\tQty\tPrice", "Pen\t3\t$1.50", "Ink\t5\t$0.25") + "\"/>"
			+ "<Cell Name=\"C2\" DefinedName=\"" + encodeBase64("price") + "\"/>"
			+ "<Table RangeAddress=\"B2:C3\" RowsCount=\"2\" DefinedName=\"" + encodeBase64("items") + "\"><KeyField>键1\tk2</KeyField></Table>"
			+ "</Sheet><Sheet Name=\"" + encodeBase64("Summary") + "\"><DataValues RangeAddress=\"B2:B2\" Values=\""
			+ lines("8") + "\" Texts=\"" + lines("8.00") + "\"/></Sheet>" + FIELDS + "</Workbook>";

	static void assertItems(Table table)
	{
		// The same collection object is read again after each nextRow, so it must reflect the
		// current row.
		DataFieldCollection fields = table.getDataFields();
		// KeyField lists one key per table row, tab-separated, so row 1 of B2:C3 has key 键1 and
		// row 2 has k2.
		assertEquals("键1", fields.getKeyValue());
		// Field 0 is column B (Qty) and field 1 column C (Price). getValue reads the Values grid
		// and getText the Texts grid, "1.5" versus "$1.50".
		assertEquals("3", fields.get(0).getValue());
		assertEquals("$1.50", fields.get(1).getText());
		table.nextRow();
		assertEquals("k2", fields.getKeyValue());
		assertEquals("0.25", fields.get(1).getValue());
		// On the last row EOF is still false; only the move past it sets EOF and empties the
		// fields.
		assertFalse(table.getEOF());
		table.nextRow();
		assertTrue(table.getEOF() && fields.getIsEmpty());
	}

	@Test
	void workbookReadsSheetsCellsTablesAndFields() throws Exception
	{
		MockHttpServletResponse response = new MockHttpServletResponse();
		Workbook book = new Workbook(post("ExcelReader", EXCEL), response);

		Sheet sheet = book.openSheet("Sheet1");
		assertEquals("Sheet1", sheet.getName());
		// A2 is row 2, column 1 of the A1:C3 grid, giving "Pen"; C3's text is "$0.25".
		assertEquals("Pen", sheet.openCell("A2").getValue());
		assertEquals("$0.25", sheet.openCell("C3").getText());
		// Defined names match ignoring case: "Price" finds price.
		assertEquals("1.5", sheet.openCellByDefinedName("Price").getValue());
		assertItems(sheet.openTableByDefinedName("items"));
		// A plain address range also opens as a table; A2:C3 spans three columns and has no
		// KeyField.
		Table range = sheet.openTable("A2:C3");
		assertItemsByRange(range);
		assertEquals("8.00", book.openSheet("Summary").openCell("B2").getText());
		assertEquals(2, book.getSheets().size());
		// Sheets keep document order, so index 1 is Summary.
		assertEquals("Summary", book.getSheets().get(1).getName());
		assertEquals("Tom", book.getFormField("User"));
		assertEquals("Sales", book.getFormField("dept"));

		assertFails("The sheet sheetName=\"Nope\" does not exist.", () -> book.openSheet("Nope"));
		// D9 lies outside the A1:C3 grid.
		assertFails("The parameter cellAddress exceeds the actual range of Sheet.", () -> sheet.openCell("D9"));
		assertThrows(Exception.class, () -> sheet.openCellByDefinedName("nope"));
		assertThrows(Exception.class, () -> sheet.openTableByDefinedName("nope"));
		assertFails("The form field (HTML INPUT tag) whose name is \"nope\" does not exist.", () -> book.getFormField("nope"));

		book.showPage(2, 3);
		book.setCustomSaveResult("done");
		book.close();
		assertEquals("<!--Aceoffix_ServerPage_ShowSelf_8EA6_2_3--><!--Aceoffix_ServerPage_SaveOK_6E93--><!--Aceoffix_CustomSaveResult_F03Edone-->",
				response.getContentAsString());

		assertFails("You should create com.dalbemex.aceoffix.wordreader.WordDocument object to get your data.",
				() -> new Workbook(post("WordReader", EXCEL), response));
	}

	static void assertItemsByRange(Table table)
	{
		DataFieldCollection fields = table.getDataFields();
		// Field 0 of A2:C3 is column A, so the rows read Pen then Ink; the second nextRow runs
		// past row 3 to EOF.
		assertEquals("Pen", fields.get(0).getValue());
		table.nextRow();
		assertEquals("Ink", fields.get(0).getText());
		table.nextRow();
		assertTrue(table.getEOF());
	}

	@Test
	void workbookPHPReadsTheSameFromText() throws Exception
	{
		WorkbookPHP book = new WorkbookPHP();
		book.load(text("ExcelReader", EXCEL));
		Sheet sheet = book.openSheet("Sheet1");
		assertEquals("3", sheet.openCell("B2").getValue());
		// "ITEMS" finds the table named items, so table names also match ignoring case.
		assertItems(sheet.openTableByDefinedName("ITEMS"));
		assertEquals(2, book.getSheets().size());
		assertEquals("Tom", book.getFormField("user"));
		book.showPage(1, 1);
		// Without setCustomSaveResult, close returns just the show-self and save-OK markers.
		assertEquals("<!--Aceoffix_ServerPage_ShowSelf_8EA6_1_1--><!--Aceoffix_ServerPage_SaveOK_6E93-->", book.close());
		assertFails("You should create com.dalbemex.aceoffix.wordreader.WordDocument object to get your data.",
				() -> new WorkbookPHP().load(text("WordReader", EXCEL)));
	}

	@Test
	void wordRequestReadsRegionsAndFields() throws Exception
	{
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The same region and field markup as WordDocument, under a WordRequest root.
		WordRequest wr = new WordRequest(post("WordRequest", "<WordRequest>" + region("Title", "Annual report", "")
				+ region("Owner", "Mary", "") + FIELDS + "</WordRequest>"), response);

		assertEquals("Title", wr.openDataRegion("Title").getName());
		assertEquals("Annual report", wr.openDataRegion("Title").getValue());
		assertEquals("Mary", wr.openDataRegion("Owner").getValue());
		assertEquals("Tom", wr.getFormField("user"));
		assertEquals("Sales", wr.getFormField("Dept"));
		// An unknown region name throws; its message is not asserted.
		assertThrows(Exception.class, () -> wr.openDataRegion("Nope"));
		assertFails("The form field (HTML INPUT tag) whose name is \"nope\" does not exist.", () -> wr.getFormField("nope"));
		wr.showPage(1, 2);
		wr.close();
		assertEquals("<!--Aceoffix_ServerPage_ShowSelf_8EA6_1_2--><!--Aceoffix_ServerPage_SaveOK_6E93-->", response.getContentAsString());

		// A WordReader root is refused with a general failure message rather than a pointer to
		// another class.
		assertFails("Failed to create WordRequest object.", () -> new WordRequest(post("WordReader", WORD), response));
	}
}
