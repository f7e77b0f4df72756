/*
 * Reads a posted workbook save request and writes the reply. The constructor parses the request
 * body as XML and requires an ExcelReader element. It then unscrambles the text of the root's
 * first child through CellRange and parses that text as the data document, which getSheets,
 * openSheet and getFormField read from. Sheet and field names are stored Base64-encoded, so
 * lookups encode the query before comparing. Callers may then call showPage and
 * setCustomSaveResult, and close comes last because it writes markers built from those values to
 * the response.
 */
package com.dalbemex.aceoffix.excelreader;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Workbook {
	/**
	 * Cache of Sheet wrappers, filled either all at once by getSheets or one at a time by
	 * openSheet.
	 */
	private ArrayList<Sheet> sheets;
	private Document dataDocument;
	private HttpServletRequest request;
	private HttpServletResponse response;
	private NodeList htmlFields;
	private String customSaveResult;
	private int sheetCount;
	private int pageNumber;
	private int pageCount;

	public Workbook(HttpServletRequest request, HttpServletResponse response) {
		try {
			this.sheets = new ArrayList<Sheet>();
			this.request = request;
			this.response = response;
			// The value -1 keeps close from writing the page marker until showPage supplies a
			// positive page number.
			this.pageNumber = -1;
			this.pageCount = -1;
			request.setCharacterEncoding("utf-8");
			this.customSaveResult = "";

			ServletInputStream dataSource = this.request.getInputStream();
			DocumentBuilderFactory documentFactory = DocumentBuilderFactory
					.newInstance();
			// Any DOCTYPE in the body makes parse throw, and that exception reaches the caller
			// through rethrow.
			documentFactory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
			Document requestDocument = documentBuilder.parse(dataSource);
			dataSource.close();

			// Bodies meant for the word or file readers are recognised by element name and
			// rejected with a message naming the class to use instead.
			if (requestDocument.getElementsByTagName("ExcelReader").getLength() == 0)
				if (requestDocument.getElementsByTagName("WordReader").getLength() > 0)
					throw new Exception(
							"You should create com.dalbemex.aceoffix.wordreader.WordDocument object to get your data.");
				else if (requestDocument.getElementsByTagName("File1").getLength() > 0)
					throw new Exception(
							"You should create com.dalbemex.aceoffix.FileRequest object to get your file.");
				else
					throw new Exception("An unexpected error occurred.");
			// The payload is read only from the root's first child node, so that node must be the
			// text itself.
			Node dataNode = requestDocument.getDocumentElement().getFirstChild();
			String encodedData = dataNode.getNodeValue();

			String decodedData = CellRange.unscramble(encodedData);
			try {
				ByteArrayInputStream dataStream = new ByteArrayInputStream(decodedData
						.getBytes(StandardCharsets.UTF_8));
				DocumentBuilderFactory decodedDocumentFactory = DocumentBuilderFactory
						.newInstance();
				decodedDocumentFactory.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
				DocumentBuilder decodedDocumentBuilder = decodedDocumentFactory
						.newDocumentBuilder();
				this.dataDocument = decodedDocumentBuilder.parse(dataStream);
				this.htmlFields = this.dataDocument.getDocumentElement()
						.getElementsByTagName("HTMLFields");
				this.sheetCount = this.dataDocument.getDocumentElement()
						.getElementsByTagName("Sheet").getLength();
			} catch (Exception e) {
				// Every failure in decoding or parsing the payload surfaces as this one message,
				// and the original cause is dropped.
				throw new Exception(
						"Failed to decode data from Workbook object.");
			}
		} catch (Exception exDocument) {
			throw rethrow(exDocument);
		}
	}

	public void setCustomSaveResult(String customSaveResult) {
		// Escaping the angle brackets stops the value from ending the HTML comment that close
		// wraps it in; for example, "a>b" is stored as "a&gt;b".
		this.customSaveResult = customSaveResult.replace("<", "&lt;").replace(
				">", "&gt;");
	}

	public ArrayList<Sheet> getSheets() throws UnsupportedEncodingException {
		// The list is rebuilt only when fewer sheets are cached than the constructor counted. The
		// clear drops sheets opened one by one, so each sheet appears once, in document order,
		// named by its still-encoded Name attribute.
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
				// Cached names stay Base64-encoded, so the query is encoded once and compared as
				// text.
				String queryName = CellRange.encodeBase64Utf8(sheetName);
				for (int i = this.sheets.size() - 1; i >= 0; i--) {
					Sheet cachedSheet = this.sheets.get(i);
					if (queryName.equals(cachedSheet.name)) {
						return cachedSheet;
					}
				}

				// On a cache miss only direct children of the root are scanned. Any element whose
				// Name matches is wrapped and cached for later calls.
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
				// The loop returns on a match, so reaching here means nothing matched; the message
				// shows the sheet name as given, not encoded.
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

	public void close() {
		String saveResult = "";
		// For example, showPage(2, 5) adds a marker ending in _2_5.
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
		try {
			// If getting the writer fails, for instance because the output stream was already
			// taken, the same text is sent as bytes in the platform default charset.
			PrintWriter writer = this.response.getWriter();
			writer.print(saveResult);
		} catch (Exception exWriter) {
			try {
				ServletOutputStream outstream = this.response
						.getOutputStream();
				outstream.write(saveResult.getBytes());
			} catch (Exception exStream) {
				// the response cannot be written to at all
			}
		}
	}

	public void showPage(int pageNumber, int pageCount) {
		this.pageNumber = pageNumber;
		this.pageCount = pageCount;
	}

	public String getFormField(String fieldName) {
		try {
			boolean validField = false;
			String inputBase64 = null;
			String upperBase64 = CellRange
					.encodeBase64Utf8(fieldName.toUpperCase());
			if (this.htmlFields == null) {
				throw new Exception("The form field (HTML INPUT tag)"
						+ " whose name is \"" + fieldName
						+ "\" does not exist.");
			}
			if (this.htmlFields.getLength() > 0) {
				// Only the direct children of the first HTMLFields element are searched.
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
								// validField is already true at this point. A matching field with
								// no text child or with bad Base64 therefore returns "" instead of
								// the not-found error.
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
		// The unchecked cast is erased, so the exception object leaves unchanged. The
		// RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}
}
