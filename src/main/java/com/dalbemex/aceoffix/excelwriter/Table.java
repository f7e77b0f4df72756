/*
 * Collects rows of field values for one rectangular range of a sheet and records them, with
 * formatting, as attributes and children of a Table element in the shared XML document. The
 * constructor appends the element and sizes the field collection from the range width. Setters
 * write attributes at once, while callers fill fields, call nextRow to capture each row, and
 * finally call close, which writes the buffered values, keys and per-cell colors. After close
 * every guarded method throws, and merge must come before any row is captured.
 */
package com.dalbemex.aceoffix.excelwriter;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An instance cannot be reused after close, since nothing resets the closed flag.
 */
public class Table {
	// 数据行计数
	private int rowCount;
	// 单元格数据
	private ArrayList m_Values = new ArrayList(2000);
	/**
	 * Row keys, tab-separated; written as KeyField text on close only when a defined name is set.
	 */
	private StringBuffer m_KeyValue;
	/**
	 * Per-cell font colors as repeated "row,column,color," triples in sheet coordinates;
	 * m_FontColorCount only decides whether DataForeColor is written.
	 */
	private StringBuffer m_FontColorValue;
	private int m_FontColorCount;
	/**
	 * Same triple format as the font colors, written as DataBackColor when m_BackcolorCount is
	 * above zero.
	 */
	private StringBuffer m_BackcolorValue;
	private int m_BackcolorCount;

	// 是否已经关闭
	private boolean m_Closed;
	// XML文档
	private Document document;
	// Table元素
	private Element tableElement;

	// 单元格范围
	private CellRange range;
	// 前景颜色
	private Color foreColor;
	// 背影颜色
	private Color backColor;

	// 行高
	private double rowHeight;
	// 列宽
	private double columnWidth;

	/**
	 *边框
	 */
	private Border border;
	/**
	 * 字段列表
	 */
	private DataFieldCollection dataFields;
	protected String rangeAddress;
	private String definedName;
	private boolean readOnly;
	private boolean allowOverflow;
	private Font font;
	private XlHAlign horizontalAlignment;
	private XlVAlign verticalAlignment;
	private String numberFormatLocal;

	/**
	 * Creates the Table element with no DefinedName attribute, so close never writes a KeyField
	 * for this table. The field count is lastColumn - firstColumn + 1: for "B2:D10" that is 3, and
	 * an unreadable range leaves both columns zero and yields one field.
	 */
	Table(Document document, Element sheetElement, String rangeAddress,
			boolean allowOverflow, ArrayList sheetTables) {
		// 初始化变量
		this.document = document;
		this.m_KeyValue = new StringBuffer();
		this.m_FontColorValue = new StringBuffer();
		this.m_FontColorCount = 0;
		this.m_BackcolorValue = new StringBuffer();
		this.m_BackcolorCount = 0;
		this.rowCount = 0;
		this.border = null;
		this.backColor = null;
		this.foreColor = null;
		this.rowHeight = 0;
		this.columnWidth = 0;

		this.rangeAddress = rangeAddress;
		this.definedName = "";
		this.readOnly = false;
		this.allowOverflow = allowOverflow;
		this.font = null;
		this.horizontalAlignment = XlHAlign.xlHAlignLeft;
		this.verticalAlignment = XlVAlign.xlVAlignTop;
		this.numberFormatLocal = "";

		// The element is appended before any setter runs, so every later attribute and child lands
		// in an element already in the document.
		this.tableElement = this.document.createElement("Table");
		this.tableElement.setAttribute("RangeAddress", this.rangeAddress);
		sheetElement.appendChild(this.tableElement);
		this.range = new CellRange(rangeAddress);

		int columnCount = this.range.lastColumn - this.range.firstColumn + 1;

		this.dataFields = new DataFieldCollection(columnCount);
		this.m_Closed = false;
	}

	/**
	 * The defined name is written as UTF-8 Base64.
	 */
	Table(Document document, Element sheetElement, String rangeAddress,
			boolean allowOverflow, ArrayList sheetTables, String definedName)
			throws UnsupportedEncodingException {
		// Same setup as the other constructor; a non-empty defined name is what later lets close
		// emit the collected row keys.
		this.document = document;
		this.m_KeyValue = new StringBuffer();
		this.m_FontColorValue = new StringBuffer();
		this.m_FontColorCount = 0;
		this.m_BackcolorValue = new StringBuffer();
		this.m_BackcolorCount = 0;
		this.rowCount = 0;
		this.border = null;
		this.backColor = null;
		this.foreColor = null;
		this.rowHeight = 0;
		this.columnWidth = 0;

		this.rangeAddress = rangeAddress;
		this.definedName = definedName;
		this.readOnly = false;
		this.allowOverflow = allowOverflow;
		this.font = null;
		this.horizontalAlignment = XlHAlign.xlHAlignLeft;
		this.verticalAlignment = XlVAlign.xlVAlignTop;
		this.numberFormatLocal = "";

		this.tableElement = this.document.createElement("Table");
		this.tableElement.setAttribute("RangeAddress", this.rangeAddress);
		sheetElement.appendChild(this.tableElement);
		this.tableElement
				.setAttribute("DefinedName", CellRange
						.encodeUtf8Base64(this.definedName));
		this.range = new CellRange(rangeAddress);

		int columnCount = this.range.lastColumn - this.range.firstColumn + 1;

		this.dataFields = new DataFieldCollection(columnCount);

		this.m_Closed = false;
	}

	/**
	 * Packs the color with red in the lowest byte: pure red gives 255, pure green 65280, pure blue
	 * 16711680.
	 */
	private static int colorToInt(Color color) {
		return color.getRed() + color.getGreen() * 256 + color.getBlue()
				* 65536;
	}

	public String getRangeAddress() {
		return this.rangeAddress;
	}

	public DataFieldCollection getDataFields() {
		if (this.m_Closed) {
			// sneakyThrow lets this checked Exception escape even though the getter declares none.
			throw sneakyThrow(new Exception("The table has been closed."));
		}

		return dataFields;
	}

	/**
	 * Created once on first request and reused, so every caller configures the same Border.
	 */
	public Border getBorder() {
		if (this.border == null) {
			this.border = new Border(this.document, this.tableElement);
		}

		return this.border;
	}

	public void setBackColor(Color value) {
		this.backColor = value;
		this.tableElement.setAttribute("BackColor", String.valueOf(colorToInt(this.backColor)));
	}

	public void setForeColor(Color value) {
		this.foreColor = value;
		this.tableElement.setAttribute("ForeColor", String.valueOf(colorToInt(this.foreColor)));
	}

	/**
	 * A value of zero or below is stored but writes nothing, and it does not remove a RowHeight
	 * written earlier.
	 */
	public void setRowHeight(double value) {
		this.rowHeight = value;
		if (this.rowHeight > 0) {
			this.tableElement.setAttribute("RowHeight", String.valueOf(this.rowHeight));
		}
	}

	public void setColumnWidth(double value) {
		this.columnWidth = value;
		if (this.columnWidth > 0) {
			this.tableElement.setAttribute("ColumnWidth", String.valueOf(this.columnWidth));
		}
	}

	public void setReadOnly(boolean value) {
		this.readOnly = value;
		this.tableElement.setAttribute("ReadOnly", this.readOnly ? "true"
				: "false");
	}

	public Font getFont() {
		if (this.font == null) {
			this.font = new Font(this.document, this.tableElement);
		}

		return this.font;
	}

	/**
	 * Each constant maps to a numeric code in the HAlign attribute; a null value throws
	 * NullPointerException at the enum switch.
	 */
	public void setHorizontalAlignment(XlHAlign value) {

		this.horizontalAlignment = value;
		String halignValue = "-4131";

		switch (horizontalAlignment) {
		case xlHAlignLeft:
			halignValue = "-4131";
			break;
		case xlHAlignCenter:
			halignValue = "-4108";
			break;
		case xlHAlignRight:
			halignValue = "-4152";
			break;
		}

		this.tableElement.setAttribute("HAlign", halignValue);
	}

	/**
	 * Same scheme as the horizontal setter, writing the VAlign attribute.
	 */
	public void setVerticalAlignment(XlVAlign value) {

		this.verticalAlignment = value;
		String valignValue = "-4160";

		switch (this.verticalAlignment) {
		case xlVAlignTop:
			valignValue = "-4160";
			break;
		case xlVAlignCenter:
			valignValue = "-4108";
			break;
		case xlVAlignBottom:
			valignValue = "-4107";
			break;
		}

		this.tableElement.setAttribute("VAlign", valignValue);
	}

	/**
	 * Stored Base64-encoded, so characters in the format string need no XML escaping.
	 */
	public void setNumberFormatLocal(String value)
			throws UnsupportedEncodingException {
		this.numberFormatLocal = value;
		this.tableElement.setAttribute("NumberFormatLocal", CellRange
				.encodeUtf8Base64(this.numberFormatLocal));
	}

	/**
	 * Captures the current field values as one row, then resets each field for the next row. Once
	 * rowCount reaches the range height and overflow is off, the call does nothing: the fields
	 * keep their values and the pending key is not cleared.
	 */
	public void nextRow() {
		try {
			if (this.m_Closed) {
				throw new Exception("The table has been closed.");
			}
			if ((this.allowOverflow) || (this.rowCount < this.range.lastRow - this.range.firstRow + 1)) {
				for (int i = 0; i < dataFields.size(); i++) {
					DataField df = this.dataFields.get(i);
					// m_Values is flat and row-major, so close finds row r, field k at index
					// fieldCount * r + k.
					this.m_Values.add(df.text);
					if (df.backColor != null) {
						// Colors are recorded in sheet coordinates: with firstRow 2 and
						// firstColumn 2, the second field of the first row gives "2,3,color,".
						this.m_BackcolorValue
								.append(String.valueOf(this.range.firstRow
										+ this.rowCount)
										+ ","
										+ String.valueOf(this.range.firstColumn
												+ i)
										+ ","
										+ String.valueOf(colorToInt(df.backColor))
										+ ",");
						this.m_BackcolorCount += 1;
					}
					if (df.foreColor != null) {
						this.m_FontColorValue.append(String
								.valueOf(this.range.firstRow + this.rowCount)
								+ ","
								+ String.valueOf(this.range.firstColumn + i)
								+ ","
								+ String.valueOf(colorToInt(df.foreColor)) + ",");
						this.m_FontColorCount += 1;
					}
					// Reset comes after text and colors are copied, so nothing set for this row
					// carries into the next.
					df.reset();
				}
				// Tabs inside a key become spaces because the tab separates keys. The first row
				// starts the list, and later rows append only when the list already holds text, so
				// if the first row added nothing, no later key is kept.
				if ((this.rowCount == 0) && (this.dataFields.m_KeyValue != "")) {
					this.m_KeyValue.append(this.dataFields.m_KeyValue.replace('\t', ' '));
				} else if (this.m_KeyValue.length() > 0) {
					this.m_KeyValue.append('\t');
					this.m_KeyValue.append(this.dataFields.m_KeyValue.replace('\t', ' '));
				}
				// Cleared for each accepted row so a key set for one row is not reused for the
				// next.
				this.dataFields.m_KeyValue = "";

				this.rowCount += 1;
			}

		} catch (Exception caught) {
			throw sneakyThrow(caught);
		}

	}

	/**
	 * RowsCount is always written, but buffered data only when at least one row was captured. A
	 * second close throws because the first one sets the closed flag at its end.
	 */
	public void close() {
		try {
			if (this.m_Closed) {
				throw new Exception("The table has been closed.");
			}
			tableElement.setAttribute("RowsCount", String.valueOf(this.rowCount));

			if (this.rowCount > 0) {
				int groupCount = 0;

				int idx = 0;

				// lastSpareIndex is the index just after the most recent empty field, where the
				// next group may start.
				int lastSpareIndex = 0;

				ArrayList groupStart = new ArrayList();

				ArrayList groupEnd = new ArrayList();

				ArrayList groupText = new ArrayList();
				// Splits fields into runs of consecutive columns that are not empty; empty fields
				// are left out. For example, 5 fields with index 2 empty give groups
				// 0..1 and 3..4.
				for (int i = 0; i < dataFields.size(); i++) {
					if (dataFields.get(i).empty) {
						// A group ends only at the first empty field after a filled one, so
						// consecutive empty fields add nothing. A leading empty field just moves
						// the start: with field 0 empty and fields 1 to 3 filled, the single group
						// is 1..3.
						if ((i > 0) && (!dataFields.get(i - 1).empty)) {
							idx = i - 1;
							if (idx >= lastSpareIndex) {
								groupCount += 1;
								groupStart.add(lastSpareIndex);
								groupEnd.add(idx);
								groupText.add(new StringBuffer());
							}
						}
						lastSpareIndex = i + 1;
					}
				}
				// Closes the trailing group. If every field is empty, lastSpareIndex equals the
				// field count and groupCount stays zero, so no DataValues are written.
				if (lastSpareIndex < dataFields.size()) {
					groupCount += 1;
					groupStart.add(lastSpareIndex);
					groupEnd.add(dataFields.size() - 1);
					groupText.add(new StringBuffer());
				}

				StringBuffer buffer = null;
				if (groupCount > 0) {
					// Each group builds its own text: in each row its fields are tab-separated and
					// the row ends with CRLF, so a group over fields 0..1 and two rows reads a TAB
					// b CRLF c TAB d CRLF.
					int colCount = this.dataFields.size();
					for (int i = 0; i < this.rowCount; i++) {
						for (int j = 0; j < groupCount; j++) {
							buffer = (StringBuffer) groupText.get(j);

							for (int k = (Integer)groupStart.get(j); k <= (Integer)groupEnd.get(j); k++) {
								if (k > (Integer)groupStart.get(j)) {
									buffer.append('\t');
								}
								// The index uses the current field count, so the count must not
								// change between the captured rows and close.
								buffer.append((String) this.m_Values.get(colCount* i + k));
							}
							buffer.append("\r\n");
						}
					}

					Element groupElement;
					for (int i = 0; i < groupCount; i++) {
						// Start and End are zero-based field indexes within the table, not sheet
						// columns; the text is UTF-8 Base64.
						groupElement = document.createElement("DataValues");
						groupElement.appendChild(document
								.createTextNode(CellRange
										.encodeUtf8Base64(((StringBuffer) groupText
														.get(i)).toString())));
						this.tableElement.appendChild(groupElement);
						groupElement.setAttribute("Start",
								((Integer)groupStart.get(i)).toString());
						groupElement.setAttribute("End",
								((Integer)groupEnd.get(i)).toString());
					}
				}
				groupText.clear();
				// Only tables built with a defined name emit KeyField, and the keys are written as
				// plain text rather than Base64.
				if ((this.definedName.length() > 0) && (this.m_KeyValue.length() > 0)) {
					Element keyFieldElement = document.createElement("KeyField");
					keyFieldElement.appendChild(document.createTextNode(this.m_KeyValue.toString()));
					this.tableElement.appendChild(keyFieldElement);
				}
				if (this.m_BackcolorCount > 0) {
					Element backColorElement = document.createElement("DataBackColor");
					backColorElement.appendChild(document.createTextNode(this.m_BackcolorValue.toString()));
					this.tableElement.appendChild(backColorElement);
				}
				if (this.m_FontColorCount > 0) {
					Element foreColorElement = document.createElement("DataForeColor");
					foreColorElement.appendChild(document.createTextNode(this.m_FontColorValue.toString()));
					this.tableElement.appendChild(foreColorElement);
				}
			}
			// The flag is set before clearing, so every later guarded call throws instead of
			// reading emptied lists.
			this.m_Closed = true;

			this.dataFields.clear();

			this.m_Values.clear();
		} catch (Exception caught) {
			throw sneakyThrow(caught);
		}
	}

	public void merge() {
		merge(false);
	}

	/**
	 * Allowed only before any row is captured; allowRangeNotMatch is written as the Merge
	 * attribute.
	 */
	public void merge(boolean allowRangeNotMatch) {
		try {
			if (this.m_Closed) {
				throw new Exception("The table has been closed.");
			}

			if (this.rowCount > 0) {
				throw new Exception(
						"If you call merge() method, do not call any other methods or properties of this table. You can re-open the table to fill data after table.close() method.");
			}

			tableElement.setAttribute("Merge", allowRangeNotMatch ? "true"
					: "false");
		} catch (Exception caught) {
			throw sneakyThrow(caught);
		}
	}

	// 在未声明的情况下抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
