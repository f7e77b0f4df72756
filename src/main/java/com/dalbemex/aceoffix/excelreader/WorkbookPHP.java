/*
 * Performs the same reading as Workbook without servlet objects. load takes the request XML as a
 * string, and close returns the reply markers instead of writing them. The calls go in this order:
 * load before any reading, then optionally showPage and setCustomSaveResult, then close.
 */
package com.dalbemex.aceoffix.excelreader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkbookPHP {
	private ArrayList<Sheet> sheets;

	private Document dataDocument;

	private NodeList htmlFields;

	private String customSaveResult;

	private int sheetCount;

	private int pageNumber;

	private int pageCount;

	/**
	 * Nothing is parsed here. Before load, getSheets returns an empty list, openSheet fails on the
	 * null document, and getFormField reports any field as missing.
	 */
	public WorkbookPHP() {
		this.sheets = new ArrayList<Sheet>();
		this.pageNumber = -1;
		this.pageCount = -1;
	}

	public void load(String xml) {
		try {
			// close reads customSaveResult, which is first assigned here or in
			// setCustomSaveResult, so one of the two must run before close.
			this.customSaveResult = "";

			// getBytes() uses the platform default charset, so how non-ASCII characters in the
			// string are read depends on it.
			InputStream dataSource = new ByteArrayInputStream(xml.getBytes());
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory
					.newInstance();
			documentFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
			DocumentBuilder documentBuilder = documentFactory
					.newDocumentBuilder();
			Document requestDocument = documentBuilder.parse(dataSource);
			dataSource.close();

			// The same element-name check as the servlet reader turns away word-reader and file
			// payloads, pointing to the class meant for each.
			if (requestDocument.getElementsByTagName("ExcelReader").getLength() == 0)
				if (requestDocument.getElementsByTagName("WordReader")
						.getLength() > 0)
					throw new Exception(
							"You should create com.dalbemex.aceoffix.wordreader.WordDocument object to get your data.");
				else if (requestDocument.getElementsByTagName("File1")
						.getLength() > 0)
					throw new Exception(
							"You should create com.dalbemex.aceoffix.FileRequest object to get your file.");
				else
					throw new Exception("An unexpected error occurred.");
			Node dataNode = requestDocument.getDocumentElement()
					.getFirstChild();
			String encodedData = dataNode.getNodeValue();

			// If Base64 decoding throws, unscramble returns "", and the inner parse then fails
			// with the generic message below.
			String decodedData = CellRange.unscramble(encodedData);
			try {
				InputStream dataStream = new ByteArrayInputStream(decodedData
						.getBytes(StandardCharsets.UTF_8));
				DocumentBuilderFactory decodedDocumentFactory = DocumentBuilderFactory
						.newInstance();
				decodedDocumentFactory
						.setFeature(
								"http://apache.org/xml/features/disallow-doctype-decl",
								true);
				DocumentBuilder decodedDocumentBuilder = decodedDocumentFactory
						.newDocumentBuilder();
				this.dataDocument = decodedDocumentBuilder.parse(dataStream);
				// HTMLFields and the Sheet count are taken once from the decoded document and are
				// not refreshed afterwards.
				this.htmlFields = this.dataDocument.getDocumentElement()
						.getElementsByTagName("HTMLFields");
				this.sheetCount = this.dataDocument.getDocumentElement()
						.getElementsByTagName("Sheet").getLength();
			} catch (Exception e) {
				// Any decoding or parse error is replaced by this single message.
				throw new Exception(
						"Failed to decode data from Workbook object.");
			}
		} catch (Exception exDocument) {
			throw rethrow(exDocument);
		}
	}

	public void setCustomSaveResult(String customSaveResult) {
		// With brackets escaped, the value cannot end the HTML comment that close wraps it in.
		this.customSaveResult = customSaveResult.replace("<", "&lt;").replace(
				">", "&gt;");
	}

	public ArrayList<Sheet> getSheets() throws UnsupportedEncodingException {
		// The list is rebuilt from every Sheet element only while the cache holds fewer entries
		// than were counted; after that, later calls return the same list.
		if (this.sheets.size() < this.sheetCount) {
			this.sheets.clear();
			NodeList sheetNodes = this.dataDocument.getDocumentElement()
					.getElementsByTagName("Sheet");
			for (int i = 0; i < sheetNodes.getLength(); i++) {
				Node sheetNode = sheetNodes.item(i);
				Element sheetElement = (Element) sheetNode;
				String sheetName = sheetElement.getAttribute("Name");
				Sheet indexSheet = new Sheet(sheetNode, sheetName);
				this.sheets.add(indexSheet);
			}
		}
		return this.sheets;
	}

	public Sheet openSheet(String sheetName) {
		try {
			if ((sheetName != null) && (sheetName.length() > 0)) {
				// Names in the cache and in the data stay Base64-encoded, so the encoded query is
				// compared as plain text.
				String queryName = CellRange.encodeBase64Utf8(sheetName);
				for (int i = this.sheets.size() - 1; i >= 0; --i) {
					Sheet cachedSheet = this.sheets.get(i);
					if (queryName.equals(cachedSheet.name)) {
						return cachedSheet;
					}
				}

				// The document is searched only after the cache misses, scanning direct children
				// of the root for a matching Name.
				Node sheetNode = this.dataDocument.getDocumentElement()
						.getFirstChild();
				while (sheetNode != null) {
					if (sheetNode.getNodeType() == Node.ELEMENT_NODE) {
						Element sheetElement = (Element) sheetNode;
						String currentSheetName = sheetElement.getAttribute("Name");
						if (queryName.equals(currentSheetName)) {
							Sheet foundSheet = new Sheet(sheetNode, queryName);
							this.sheets.add(foundSheet);
							return foundSheet;
						}
					}
					sheetNode = sheetNode.getNextSibling();
				}
				// Reaching this point means no child matched, so an error naming the unencoded
				// sheet is raised.
				if (sheetNode == null)
					throw new Exception("The sheet sheetName=\""
							+ sheetName + "\" does not exist.");
				return null;
			} else {
				throw new Exception("The parameter sheetName cannot be empty.");
			}
		} catch (Exception exSheet) {
			throw rethrow(exSheet);
		}
	}

	public String close() {
		String saveResult = "";
		// The page marker carries both numbers and is written only when showPage gave a positive
		// page.
		if (this.pageNumber > 0) {
			saveResult = saveResult
					+ "<!--Aceoffix_ServerPage_ShowSelf_8EA6_"
					+ String.valueOf(this.pageNumber)
					+ "_"
					+ String.valueOf(this.pageCount)
					+ "-->";
		}
		saveResult = saveResult + "<!--Aceoffix_ServerPage_SaveOK_6E93-->";
		if (this.customSaveResult.length() > 0) {
			saveResult = saveResult + "<!--Aceoffix_CustomSaveResult_F03E" + this.customSaveResult
					+ "-->";
		}
		// The assembled markers are returned for the caller to send; nothing is written here.
		return saveResult;
	}

	public void showPage(int pageNumber, int pageCount) {
		this.pageNumber = pageNumber;
		this.pageCount = pageCount;
	}

	public String getFormField(String fieldName) {
		try {
			boolean validField = false;
			String inputBase64 = null;
			// Upper-casing before encoding makes the lookup ignore the case of the query.
			String upperBase64 = CellRange.encodeBase64Utf8(fieldName
					.toUpperCase());
			if (this.htmlFields == null) {
				throw new Exception("The form field (HTML INPUT tag)"
						+ " whose name is \"" + fieldName
						+ "\" does not exist.");
			}
			if (this.htmlFields.getLength() > 0) {
				Node inputNode = this.htmlFields.item(0).getFirstChild();
				while (inputNode != null) {
					if (inputNode.getNodeType() == Node.ELEMENT_NODE) {
						Element inputElement = (Element) inputNode;
						String inputName = inputElement.getAttribute("Name");
						if (upperBase64.equals(inputName)) {
							try {
								validField = true;
								inputBase64 = inputElement.getFirstChild()
										.getNodeValue();
								return CellRange.decodeBase64Utf8(inputBase64);
							} catch (Exception exInput) {
								// The field was found but its text was missing or not valid
								// Base64; leaving the loop with validField true yields "" rather
								// than an error.
								break;
							}
						}
					}
					inputNode = inputNode.getNextSibling();
				}
			}
			if (!validField) {
				throw new Exception("The form field (HTML INPUT tag)"
						+ " whose name is \"" + fieldName
						+ "\" does not exist.");
			}
			return "";
		} catch (Exception exField) {
			throw rethrow(exField);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure turns this cast into a plain throw, so checked exceptions escape methods that
		// declare none.
		throw (T) thrown;
	}
}
