/*
 * Writes one worksheet cell as a "Cell" element appended under the sheet element, named either by
 * an A1 address or by a Base64-encoded defined name. Each setter stores its value and updates the
 * element's attributes right away, and text goes through CellRange.encodeUtf8Base64 first. The
 * Border and Font children are created on first request and then reused.
 */
package com.dalbemex.aceoffix.excelwriter;

import java.awt.Color;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Cell {
    private Document doc;
    private Element cellElement;
    private String value;
    private String formula;

    private Border border;
    private Color backColor;
    private Color foreColor;
    private boolean readOnly;
    private Font font;
    private XlHAlign hAlign;
    private XlVAlign vAlign;
    private String numberFormatLocal;
    private String definedName;

    /*
    这是new Cell(...,String address, ...)
     */
    Cell(Document doc, Element sheetElement, String address, ArrayList cells) {
        this.doc = doc;

        value = "";
        formula = "";
        definedName = "";
        readOnly = false;

        font = null;

        hAlign = XlHAlign.xlHAlignLeft;
        vAlign = XlVAlign.xlVAlignTop;
        numberFormatLocal = "";

        border = null;

        // 将Cell添加到Sheet中
        cellElement = this.doc.createElement("Cell");
        // The address is written as given; Sheet upper-cases it before calling.
        cellElement.setAttribute("Name", address);
        sheetElement.appendChild(cellElement);
    }

    /*
    这是new Cell(...,String defineName,...)
     */
    Cell(Document doc, Element sheetElement, ArrayList cells, String definedName) throws UnsupportedEncodingException {
        this.doc = doc;

        this.value = "";
        this.formula = "";
        this.definedName = definedName;
        readOnly = false;

        font = null;

        hAlign = XlHAlign.xlHAlignLeft;
        vAlign = XlVAlign.xlVAlignTop;
        numberFormatLocal = "";

        border = null;

        // 将Cell添加到Sheet中
        cellElement = this.doc.createElement("Cell");
        // The name is Base64-encoded before it is written, unlike the plain Name attribute of the
        // address form.
        cellElement.setAttribute("DefinedName", CellRange.encodeUtf8Base64(this.definedName));
        sheetElement.appendChild(cellElement);
    }

    /**
     * Packs the color into one integer with red in the low byte, green times 256 and blue times
     * 65536, so pure blue (0, 0, 255) gives 16711680.
     */
    private static int colorValue(Color color) {
        return color.getRed() + color.getGreen() * 256 + color.getBlue() * 256 * 256;
    }

    public void setValue(String value) throws UnsupportedEncodingException {
        String v = value;

        if (value.length() > 0) {
            // A leading space is added, so "=1+1" is stored as " =1+1" and no longer begins with
            // '='; setFormula is the path for formulas.
            if (v.charAt(0) == '=') {
                v = " " + v;
            }
        } else {
            // An empty value is replaced by this marker, unlike setFormula, which encodes an empty
            // formula as it is.
            v = "~E$"; //设置空单元格
        }

        this.value = CellRange.encodeUtf8Base64(v);
        cellElement.setAttribute("Value", this.value);
    }

    public void setFormula(String formula) throws UnsupportedEncodingException {
        String f = formula;

        if (formula.length() > 0) {
            // A missing '=' is added, so "SUM(A1:A3)" becomes "=SUM(A1:A3)".
            if (f.charAt(0) != '=') {
                f = "=" + f;
            }

            // A formula containing a carriage return, line feed or tab also gets a leading space,
            // so "=A1\n" becomes " =A1\n".
            if ((f.indexOf("\r") >= 0) || (f.indexOf("\n") >= 0) || (f.indexOf("\t") >= 0)) {
                f = " " + f;
            }
        }

        this.formula = CellRange.encodeUtf8Base64(f);
        // Formula and value share the Value attribute, so whichever of setValue and setFormula
        // runs last wins.
        cellElement.setAttribute("Value", this.formula);
    }

    public Border getBorder() {
        // The first call appends the Border element and later calls return the same object, so
        // this method never adds a second Border child to a cell.
        if (border == null) {
            border = new Border(doc, cellElement);
        }

        return border;
    }

    public void setBackColor(Color color) {
        this.backColor = color;
        cellElement.setAttribute("BackColor", String.valueOf(colorValue(this.backColor)));
    }

    public void setForeColor(Color color) {
        this.foreColor = color;
        cellElement.setAttribute("ForeColor", String.valueOf(colorValue(this.foreColor)));
    }

    public void setReadOnly(boolean bReadOnly) {
        this.readOnly = bReadOnly;
        // Booleans here are written as "true" or "false", whereas Font writes "1" or "0".
        cellElement.setAttribute("ReadOnly", this.readOnly ? "true" : "false");
    }

    public Font getFont() {
        // Like getBorder, creates the Font element on the first call only and reuses it
        // afterwards.
        if (font == null) {
            font = new Font(doc, cellElement);
        }

        return font;
    }

    public void setHorizontalAlignment(XlHAlign xlah) {
        hAlign = xlah;
        String ha = "-4131"; // xlHAlignLeft

        switch (hAlign) {
            case xlHAlignLeft:
                ha = "-4131"; // xlHAlignLeft
                break;
            case xlHAlignCenter:
                ha = "-4108"; // xlHAlignCenter
                break;
            case xlHAlignRight:
                ha = "-4152"; // xlHAlignRight
                break;
            // Any constant not listed keeps the left code set above.
            default:
                break;
        }

        cellElement.setAttribute("HAlign", ha);
    }

    public void setVerticalAlignment(XlVAlign xlav) {
        vAlign = xlav;
        String va = "-4160"; // xlVAlignTop

        switch (vAlign) {
            case xlVAlignTop:
                va = "-4160"; // xlVAlignTop
                break;
            case xlVAlignCenter:
                va = "-4108"; // xlVAlignCenter
                break;
            case xlVAlignBottom:
                va = "-4107"; // xlVAlignBottom
                break;
            // Any constant not listed keeps the top code set above.
            default:
                break;
        }

        cellElement.setAttribute("VAlign", va);
    }

    public void setNumberFormatLocal(String format) throws UnsupportedEncodingException {
        numberFormatLocal = format;
        cellElement.setAttribute("NumberFormatLocal", CellRange.encodeUtf8Base64(numberFormatLocal));
    }
}
