/*
 * Holds one cell of a response table as a Cell element with Row and Col attributes, appended to
 * its table's element on creation, and keeps that element's text in step with setValue.
 */
package com.dalbemex.aceoffix;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WordResCell {
    private Document document;
    private Element cellElement;

    protected int m_Row;
    protected int m_Col;
    protected String value;

    WordResCell(Document document, Element tableElement, int row, int col) {
        this.document = document;
        this.value = "";
        this.m_Row = row;
        this.m_Col = col;

        this.cellElement = this.document.createElement("Cell");
        this.cellElement.setAttribute("Row", String.valueOf(row));
        this.cellElement.setAttribute("Col", String.valueOf(col));
        //.appendChild()方法将在指定父节点下的最后一个子节点后添加新的子节点。
        tableElement.appendChild(this.cellElement);
    }

    public void setValue(String text) {
        // An empty string is sent as the fixed marker "~E$" before encoding, so an empty cell
        // still gets a text node; a null text throws NullPointerException.
        if (text.equals("")) {
            text = "~E$";
        }

        text = XmlSerializer.encodeBase64(text);
        // value keeps the Base64 form, not the caller's text.
        this.value = text;
        if (this.cellElement.hasChildNodes()) {
            this.cellElement.removeChild(this.cellElement.getFirstChild());
        }

        this.cellElement.appendChild(this.document.createTextNode(this.value));
    }


}
