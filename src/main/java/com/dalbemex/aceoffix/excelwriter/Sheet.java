/*
 * Builds one worksheet as a "Sheet" element appended to the document's root element and opens
 * cells and tables inside it. Each open call validates its argument, normalises case, appends a
 * new child element and keeps the resulting Cell or Table in a list, so opening the same address
 * twice yields two elements. Failures, checked ones included, are rethrown unchanged through
 * sneakyThrow without being declared.
 */
package com.dalbemex.aceoffix.excelwriter;

import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Sheet {
    private Document doc;
    private Element sheetElement;
    private ArrayList cells = new ArrayList();
    private ArrayList tables = new ArrayList();
    protected String name;
    private boolean readOnly;
    private boolean autoFit;
    private boolean allowAdjustRC;

    Sheet(Document doc, String sheetName) {
        this.name = sheetName;

        // These defaults live only in the fields; no attribute is written until the matching
        // setter runs.
        readOnly = true;
        autoFit = false;
        allowAdjustRC = false;
        // 构建Sheet
        this.doc = doc;
        // 将Sheet添加到Sheets中
        sheetElement = this.doc.createElement("Sheet");
        // The name is written as given, but getName Base64-decodes it, so getName returns readable
        // text only when sheetName arrives already encoded.
        sheetElement.setAttribute("Name", sheetName);
        this.doc.getDocumentElement().appendChild(sheetElement);
    }

    final void setInsertPosition(SheetInsertType position, String relativeSheetName) throws UnsupportedEncodingException {
        sheetElement.setAttribute("NewSheet", "true");
        // String.valueOf on the enum gives its constant name, "Before" or "After".
        sheetElement.setAttribute("InsertType", String.valueOf(position));
        sheetElement.setAttribute("RelativeSheetName", CellRange.encodeUtf8Base64(relativeSheetName));
    }

    public String getName() throws UnsupportedEncodingException {
        byte[] bytes = Base64.decodeBase64(this.name);
        return new String(bytes, 0, bytes.length, "UTF-8");
    }

    public void setReadOnly(boolean bReadOnly) {
        this.readOnly = bReadOnly;
        sheetElement.setAttribute("ReadOnly", this.readOnly ? "true" : "false");
    }

    public void setAutoFit(boolean bAutoFit) {
        this.autoFit = bAutoFit;
        sheetElement.setAttribute("AutoFit", this.autoFit ? "true" : "false");
    }

    public void setAllowAdjustRC(boolean bAllowAdjustRC) {
        this.allowAdjustRC = bAllowAdjustRC;
        sheetElement.setAttribute("AllowAdjustRC", this.allowAdjustRC ? "true" : "false");
    }

    private Cell addCell(String address) {
        // Upper-casing makes "b2" and "B2" produce the same Name attribute.
        String upperAddress = address.toUpperCase();

        Cell cell = new Cell(doc, sheetElement, upperAddress, cells);
        cells.add(cell);

        return cell;
    }

    public Cell openCell(String cellAddress) {
        try {

            if (!CellRange.isValidAddress(cellAddress)) {
                throw new Exception("The parameter cellAddress is bad format or out of range which Excel can allow. cellAddress must use A1-style notation. For example: \"A2\" .");
            }

            return addCell(cellAddress);

        } catch (Throwable throwable) {
            // The validation Exception reaches the caller unchanged as a checked exception that
            // openCell does not declare.
            throw sneakyThrow(throwable);
        }
    }

    public Cell openCellRC(int row, int col) {
        try {

            // Columns stay within 1 to 676, so at most two letters are needed, and rows stay
            // within 1 to 65536.
            if ((col <= 0) || (row <= 0) || (col > 676) || (row > 65536)) {
                throw new Exception("The parameter row = " + String.valueOf(row) + " or col = " + String.valueOf(col) + " is out of range which Excel can allow.");
            }

            String strCol;

            //把int的col换算成多个字符
            if (col > 26) {
                // The first letter comes from (col - 1) / 26 - 1 and the second from (col - 1) %
                // 26, so col 28 gives "AB" and col 676 gives "YZ".
                strCol = String.valueOf((char) ('A' + ((col - 1) / 26 - 1))) + String.valueOf((char) ('A' + (col - 1) % 26));
            } else {
                // Columns 1 to 26 map to one letter, so col 26 gives "Z" and openCellRC(5, 3)
                // opens "C5".
                strCol = String.valueOf((char) ('A' + (col - 1) % 26));
            }

            return addCell(strCol + String.valueOf(row));

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public Cell openCellByDefinedName(String definedName) {
        try {
            // Names containing '$', '!' or ':' are rejected, and accepted names are lower-cased,
            // so "Total" and "TOTAL" both become "total".
            if ((definedName.indexOf("$") >= 0) || (definedName.indexOf("!") >= 0) || (definedName.indexOf(":") >= 0)) {
                throw new Exception("The parameter definedName is bad format. Please define a valid name.");
            }

            String lowerName = definedName.toLowerCase();

            Cell cell = new Cell(doc, sheetElement, cells, lowerName);
            cells.add(cell);

            return cell;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    //用地址打开Table
    private Table addTable(String rangeAddress, boolean isXmlTable) {
        try {
            // CellRange does the parsing and range check, and the stored address is then
            // upper-cased, so "a2:e3" becomes "A2:E3".
            CellRange rangeAddr = new CellRange(rangeAddress);

            if (!rangeAddr.isValid()) {
                throw new Exception("The parameter RangeAddress is bad format or out of range which Excel can allow. RangeAddress must use A1-style notation. For example: \"A2:E3\" .");
            }

            String upperRangeAddress = rangeAddress.toUpperCase();

            Table table = new Table(doc, sheetElement, upperRangeAddress, isXmlTable, tables);
            tables.add(table);

            return table;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    //用地址打开Table
    public Table openTable(String rangeAddress) {
        // This overload always passes true for isXmlTable.
        return addTable(rangeAddress, true);
    }

    public Table openTable(String rangeAddress, boolean isXmlTable) {
        return addTable(rangeAddress, isXmlTable);
    }

    //用名字、行列数打开Table
    private Table addTable(String definedName, int rowCount, int colCount, boolean isXmlTable) {
        try {
            // Starts from "A1:A1" and overwrites lastRow with rowCount and lastColumn with colCount before
            // validation.
            CellRange rangeAddr = new CellRange("A1:A1");
            rangeAddr.lastRow = rowCount;
            rangeAddr.lastColumn = colCount;

            // An out-of-limit rowCount or colCount fails here, before any element is created.
            if (!rangeAddr.isValid()) {
                throw new Exception("The parameter rowCount or colCount exceeds the limit of Excel.");
            }

            String beginRC = "";
            String endRC = "";
            //把int的Row和Col换算成字母
            if (rangeAddr.firstColumn > 26) {
                // beginRC comes from the parsed first row and column of "A1:A1", which the two
                // field assignments above leave untouched.
                beginRC = String.valueOf((char) ('A' + ((rangeAddr.firstColumn - 1) / 26 - 1))) + String.valueOf((char) ('A' + (rangeAddr.firstColumn - 1) % 26)) + String.valueOf(rangeAddr.firstRow);
            } else {
                beginRC = String.valueOf((char) ('A' + (rangeAddr.firstColumn - 1) % 26)) + String.valueOf(rangeAddr.firstRow);
            }

            // Same letter rule as openCellRC: with lastColumn 28 and lastRow 3 the end reference is "AB3".
            if (rangeAddr.lastColumn > 26) {
                endRC = String.valueOf((char) ('A' + ((rangeAddr.lastColumn - 1) / 26 - 1))) + String.valueOf((char) ('A' + (rangeAddr.lastColumn - 1) % 26)) + String.valueOf(rangeAddr.lastRow);
            } else {
                endRC = String.valueOf((char) ('A' + (rangeAddr.lastColumn - 1) % 26)) + String.valueOf(rangeAddr.lastRow);
            }

            // The Table receives the built address plus the lower-cased defined name.
            Table table = new Table(doc, sheetElement, beginRC + ":" + endRC, isXmlTable, tables, definedName);
            tables.add(table);

            return table;

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    //用名字、行列数打开Table
    public Table openTableByDefinedName(String definedName, int rowCount, int colCount) {
        try {
            // Same name rule as openCellByDefinedName; this overload defaults isXmlTable to true.
            if ((definedName.indexOf("$") >= 0) || (definedName.indexOf("!") >= 0) || (definedName.indexOf(":") >= 0)) {
                throw new Exception("The parameter definedName is bad format. Please define a valid name.");
            }

            String lowerName = definedName.toLowerCase();

            return addTable(lowerName, rowCount, colCount, true);

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    //用名字、行列数打开Table
    public Table openTableByDefinedName(String definedName, int rowCount, int colCount, boolean isXmlTable) {
        try {
            // Identical checks to the three-argument overload, with isXmlTable passed through.
            if ((definedName.indexOf("$") >= 0) || (definedName.indexOf("!") >= 0) || (definedName.indexOf(":") >= 0)) {
                throw new Exception("The parameter definedName is bad format. Please define a valid name.");
            }

            String lowerName = definedName.toLowerCase();

            return addTable(lowerName, rowCount, colCount, isXmlTable);

        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at each call site, so any
        // Throwable, checked or not, leaves unwrapped. The method never returns, and the throw at
        // the call sites only tells Java that the catch block ends there.
        throw (T) thrown;
    }
}
