/*
 * Writes a cell's font as a "Font" element that the constructor appends under the cell element;
 * Cell.getFont calls it once per cell. Each setter stores its value and sets one attribute
 * immediately.
 */
package com.dalbemex.aceoffix.excelwriter;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Font {
    private Document doc;
    private Element fontElement;
    private String name;
    private float size;
    private boolean bold;
    private boolean italic;

    public void setName(String name) throws UnsupportedEncodingException {
        this.name = name;
        fontElement.setAttribute("Name", CellRange.encodeUtf8Base64(this.name));
    }

    public void setSize(float size) {
        this.size = size;
        // Only the name is Base64-encoded. Size goes through String.valueOf(float), so 12 becomes
        // "12.0", and bold and italic are written as "1" or "0".
        fontElement.setAttribute("Size", String.valueOf(this.size));
    }

    public void setBold(boolean bBold) {
        this.bold = bBold;
        fontElement.setAttribute("Bold", this.bold ? "1" : "0");
    }

    public void setItalic(boolean bItalic) {
        this.italic = bItalic;
        fontElement.setAttribute("Italic", this.italic ? "1" : "0");
    }

    Font(Document doc, Element cellElement) {
        this.doc = doc;

        name = "";
        size = 0;
        bold = false;
        italic = false;

        // 将Font添加到Cell中
        fontElement = this.doc.createElement("Font");
        cellElement.appendChild(fontElement);
    }
}
