/*
 * Checks that Word and Excel writer objects and a Word response, once bound to a control built for
 * IE, reach the page as exact XML in a view-state field, and that bad input fails with set
 * messages. Each positive test builds an object, passes it through render, pulls the field out
 * with viewState and compares it whole. Names and values in that XML are Base64 text, so the
 * expected strings build them with encodeBase64. In the expected strings, attributes come in
 * alphabetical order and elements in the order the test opened them.
 */
package com.dalbemex.aceoffix;

import static com.dalbemex.aceoffix.AceoffixCtrlTest.assertFails;
import static com.dalbemex.aceoffix.AceoffixCtrlTest.viewState;
import static com.dalbemex.aceoffix.XmlSerializer.encodeBase64;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dalbemex.aceoffix.excelwriter.DataFieldCollection;
import com.dalbemex.aceoffix.excelwriter.Sheet;
import com.dalbemex.aceoffix.excelwriter.SheetInsertType;
import com.dalbemex.aceoffix.excelwriter.Workbook;
import com.dalbemex.aceoffix.wordwriter.DataRegion;
import com.dalbemex.aceoffix.wordwriter.DataRegionInsertType;
import com.dalbemex.aceoffix.wordwriter.Table;
import com.dalbemex.aceoffix.wordwriter.WdParagraphAlignment;
import com.dalbemex.aceoffix.wordwriter.WordDocument;

class WriterBindTest
{
	/** The HTML an IE page renders after binding the data object. */
	static String render(Object data)
	{
		AceoffixCtrl ctrl = new AceoffixCtrl(AceoffixCtrlTest.request(AceoffixCtrlTest.IE));
		ctrl.setServerPage("/server.ace");
		// bind chooses the XML by the object's type; an unsupported type throws, as the last test
		// shows.
		ctrl.bind(data);
		return ctrl.getHtmlCode("AceoffixCtrl1");
	}

	@Test
	void wordDocumentReachesTheControl(@TempDir File dir) throws Exception
	{
		File body = new File(dir, "body.doc");
		assertTrue(body.createNewFile());
		WordDocument doc = new WordDocument();
		doc.setDisableWindowRightClick(true);
		DataRegion title = doc.openDataRegion("Title");
		title.setValue("Contract");
		title.getFont().setBold(true);
		title.getParagraphFormat().setAlignment(WdParagraphAlignment.wdAlignParagraphCenter);
		// The name already carries the ACE_ prefix, and the XML keeps it as ACE_Body without
		// adding a second one.
		doc.openDataRegion("ACE_Body").setValue("[word]file://" + body.getPath() + "[/word]");
		Table table = doc.openDataRegion("Items").openTable(1);
		table.openCellRC(1, 2).setValue("Pen");
		// Reopening the same cell adds the shading to the one Cell element; the color is written
		// as red + green*256 + blue*65536, here 255 + 128*256 = 33023.
		table.openCellRC(1, 2).getShading().setBackgroundPatternColor(new Color(255, 128, 0));
		doc.openDataTag("{Name}").setValue("Tom");
		doc.getWaterMark().setText("Draft");
		doc.getTemplate().defineDataTag("{Date}");
		// Written as a DataRegion whose relative name also gains the ACE_ prefix.
		doc.createDataRegion("Sign", DataRegionInsertType.After, "Items");
		// A page break becomes an empty DataRegion named $PageBreak.
		doc.insertPageBreak();

		// The body link embeds the temp path, so it is matched by regex and checked apart, then
		// pasted whole into the expected XML.
		String xml = viewState(render(doc), "__VIEWSTATEOFXDOC");
		Matcher m = Pattern.compile("<DataRegion Name=\"" + encodeBase64("ACE_Body") + "\" Value=\"([^\"]*)\"></DataRegion>").matcher(xml);
		assertTrue(m.find(), xml);
		String link = XmlSerializer.decodeBase64(m.group(1));
		assertTrue(link.startsWith("[word]{AceServerPage}?aop=opendiskdoc&id=") && link.endsWith("[/word]"), link);
		// Skips the three characters of id= and the seven of [/word], then turns -A, -S and -X
		// back into +, / and = before decoding.
		String id = link.substring(link.indexOf("id=") + 3, link.length() - 7).replace("-A", "+").replace("-S", "/").replace("-X", "=");
		assertEquals("file=" + body.getPath() + "&contenttype=application/octet-stream&filename=body.doc", XmlSerializer.decodeViewState(id));
		// Bold and center alignment both come out as 1, and Title gains the ACE_ prefix.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordWriter DisableWindowRightClick=\"true\">"
				+ "<DataRegion Name=\"" + encodeBase64("ACE_Title") + "\" Value=\"" + encodeBase64("Contract") + "\"><Font Bold=\"1\"></Font><ParagraphFormat Alignment=\"1\"></ParagraphFormat></DataRegion>"
				+ m.group()
				+ "<DataRegion Name=\"" + encodeBase64("ACE_Items") + "\"><Table Index=\"1\"><Cell Col=\"2\" Row=\"1\" Value=\"" + encodeBase64("Pen") + "\"><Shading BackgroundPatternColor=\"33023\"></Shading></Cell></Table></DataRegion>"
				+ "<DataTag Name=\"" + encodeBase64("{Name}") + "\" Value=\"" + encodeBase64("Tom") + "\"></DataTag>"
				+ "<WaterMark Text=\"" + encodeBase64("Draft") + "\"></WaterMark>"
				+ "<Template><DefineDataTag Name=\"" + encodeBase64("{Date}") + "\"></DefineDataTag></Template>"
				+ "<DataRegion InsertType=\"After\" Name=\"" + encodeBase64("ACE_Sign") + "\" RelativeDataRegionName=\"" + encodeBase64("ACE_Items") + "\"></DataRegion>"
				+ "<DataRegion Name=\"" + encodeBase64("$PageBreak") + "\"></DataRegion></WordWriter>", xml);
	}

	@Test
	void wordDocumentRefusesBadInput()
	{
		WordDocument doc = new WordDocument();
		// Empty region and tag names are refused.
		assertFails("The parameter dataRegionName cannot be empty.", () -> doc.openDataRegion(""));
		assertFails("The parameter dataTagName cannot be empty.", () -> doc.openDataTag(""));
		DataRegion items = doc.openDataRegion("Items");
		// The duplicate check works on the prefixed name, which is why the message says ACE_Items.
		assertFails("The DataRegion name=\"ACE_Items\" exists. Please define a new name.",
				() -> doc.createDataRegion("Items", DataRegionInsertType.Before, "Title"));
		items.openTable(1);
		// A region holds either a value or tables: a value after openTable fails, and so does
		// openTable after a value.
		assertFails("You cannot set the value of this DataRegion after open a table of this DataRegion, or the table will be removed.",
				() -> items.setValue("text"));
		DataRegion title = doc.openDataRegion("Title");
		title.setValue("text");
		assertFails("This DataRegion has been assigned a value. Any table of this DataRegion do not exist.", () -> title.openTable(1));
		assertFails("The file \"/no/such.doc\" on the server disk does not exist.", () -> doc.openDataRegion("Body").setValue("[word]file:///no/such.doc[/word]"));
		assertFails("The file \"C:\\img\\a.jpg\" on the server disk does not exist.",
				() -> items.openTable(1).openCellRC(1, 1).setValue("[image]C:\\img\\a.jpg[/image]"));
	}

	@Test
	void workbookReachesTheControl() throws Exception
	{
		Workbook wb = new Workbook();
		wb.setDisableSheetRightClick(true);
		Sheet sheet = wb.openSheet("Sales");
		sheet.setReadOnly(false);
		// A value starting with = is written with a leading space, while setFormula below adds the
		// = itself.
		sheet.openCell("A1").setValue("=Total");
		// Unlike a Word cell, reopening A1 gives a second Cell element instead of merging into the
		// first.
		sheet.openCell("A1").getFont().setBold(true);
		// Column 28 becomes AB: 1*26 + 2 = 28.
		sheet.openCellRC(2, 28).setFormula("SUM(A1:A2)");
		// Defined names are lower-cased in the XML, so Rate becomes rate.
		sheet.openCellByDefinedName("Rate").setNumberFormatLocal("0.00");
		// The range has two rows; three rows are fed, yet only Pen and Ink reach the XML and
		// RowsCount stays 2.
		com.dalbemex.aceoffix.excelwriter.Table table = sheet.openTable("B4:D5", false);
		String[][] rows = { { "Pen", "3" }, { "Ink", "5" }, { "Cap", "7" } };
		for (String[] row : rows)
		{
			// Values gather per field index: fields 0 and 2 each get one DataValues, with Start
			// and End equal to the index and rows joined by CRLF; field 1 is never set and gets
			// none.
			DataFieldCollection fields = table.getDataFields();
			fields.get(0).setValue(row[0]);
			fields.get(2).setValue(row[1]);
			// Only Ink keeps a color, written as sheet row, sheet column, color: table row 2 is
			// row 5, field 2 is column D (4), and red is 255.
			fields.get(2).setBackColor(row[0].equals("Ink") ? Color.RED : null);
			table.nextRow();
		}
		table.close();
		// Two rows by two columns from A1 give RangeAddress A1:B2.
		com.dalbemex.aceoffix.excelwriter.Table keyed = sheet.openTableByDefinedName("Items", 2, 2);
		// The tab in k\t2 becomes a space both in the values and in KeyField, which joins keys
		// with a tab as plain text; the non-ASCII key passes through unchanged.
		for (String key : new String[] { "键1", "k\t2" })
		{
			keyed.getDataFields().get(1).setValue(key);
			keyed.getDataFields().setKeyValue(key);
			keyed.nextRow();
		}
		keyed.close();
		// Written as a second Sheet with NewSheet true and the relative sheet name.
		wb.createSheet("Summary", SheetInsertType.After, "Sales");

		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ExcelWriter DisableSheetRightClick=\"true\">"
				+ "<Sheet Name=\"" + encodeBase64("Sales") + "\" ReadOnly=\"false\">"
				+ "<Cell Name=\"A1\" Value=\"" + encodeBase64(" =Total") + "\"></Cell><Cell Name=\"A1\"><Font Bold=\"1\"></Font></Cell>"
				+ "<Cell Name=\"AB2\" Value=\"" + encodeBase64("=SUM(A1:A2)") + "\"></Cell>"
				+ "<Cell DefinedName=\"" + encodeBase64("rate") + "\" NumberFormatLocal=\"" + encodeBase64("0.00") + "\"></Cell>"
				+ "<Table RangeAddress=\"B4:D5\" RowsCount=\"2\"><DataValues End=\"0\" Start=\"0\">" + encodeBase64("Pen\r\nInk\r\n")
				+ "</DataValues><DataValues End=\"2\" Start=\"2\">" + encodeBase64("3\r\n5\r\n") + "</DataValues><DataBackColor>5,4,255,</DataBackColor></Table>"
				+ "<Table DefinedName=\"" + encodeBase64("items") + "\" RangeAddress=\"A1:B2\" RowsCount=\"2\"><DataValues End=\"1\" Start=\"1\">"
				+ encodeBase64("键1\r\nk 2\r\n") + "</DataValues><KeyField>键1\tk 2</KeyField></Table></Sheet>"
				+ "<Sheet InsertType=\"After\" Name=\"" + encodeBase64("Summary") + "\" NewSheet=\"true\" RelativeSheetName=\"" + encodeBase64("Sales")
				+ "\"></Sheet></ExcelWriter>", viewState(render(wb), "__VIEWSTATEOFXXLS"));
	}

	@Test
	void workbookRefusesBadInput()
	{
		Workbook wb = new Workbook();
		assertFails("The parameter sheetName cannot be empty.", () -> wb.openSheet(""));
		assertFails("The new sheet name cannot be the same as relativeSheetName.", () -> wb.createSheet("S", SheetInsertType.Before, "S"));
		Sheet sheet = wb.openSheet("S");
		assertFails("The parameter cellAddress is bad format or out of range which Excel can allow. cellAddress must use A1-style notation. For example: \"A2\" .",
				() -> sheet.openCell("ZA1"));
		assertFails("The parameter row = 1 or col = 677 is out of range which Excel can allow.", () -> sheet.openCellRC(1, 677));
		// A sheet-qualified reference is not accepted as a defined name.
		assertFails("The parameter definedName is bad format. Please define a valid name.", () -> sheet.openCellByDefinedName("S!A1"));
		assertFails("The parameter RangeAddress is bad format or out of range which Excel can allow. RangeAddress must use A1-style notation. For example: \"A2:E3\" .",
				() -> sheet.openTable("D5:B4"));
		com.dalbemex.aceoffix.excelwriter.Table table = sheet.openTable("A1:B2");
		table.close();
		assertFails("The table has been closed.", table::nextRow);
	}

	@Test
	void wordResponseReachesTheControl()
	{
		WordResponse response = new WordResponse();
		response.setDisableWindowSelection(true);
		response.openDataRegion("Title").setValue("Report");
		// Reopening Title updates the same element, so one DataRegion carries both the value and
		// NeedSubmit; response values are element text, not a Value attribute.
		response.openDataRegion("Title").setNeedSubmit(true);
		// An empty value is sent as the marker ~E$, not as empty text.
		response.openDataRegion("Note").setValue("");
		WordResTable table = response.openTable(1);
		table.openCellRC(2, 1).setValue("old");
		// Reopening table 1 reaches the same cell, so Pen replaces old and only one Cell at row 2,
		// column 1 is written.
		response.openTable(1).openCellRC(2, 1).setValue("Pen");
		// A cell opened with no value still yields an empty Cell, placed after the first.
		table.openCellRC(1, 1);

		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordResponse DisableWindowSelection=\"true\">"
				+ "<DataRegion Name=\"" + encodeBase64("ACE_Title") + "\" NeedSubmit=\"true\">" + encodeBase64("Report") + "</DataRegion>"
				+ "<DataRegion Name=\"" + encodeBase64("ACE_Note") + "\">" + encodeBase64("~E$") + "</DataRegion>"
				+ "<Table Index=\"1\"><Cell Col=\"1\" Row=\"2\">" + encodeBase64("Pen") + "</Cell><Cell Col=\"1\" Row=\"1\"></Cell></Table></WordResponse>",
				viewState(render(response), "__VIEWSTATEOFXDOC"));
		assertFails("bind method does not support  \"java.lang.Object\" type.", () -> render(new Object()));
	}
}
