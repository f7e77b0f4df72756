/*
 * Represents one response table as a Table element with an Index attribute under the response
 * root. Its cells are created the first time each row and column pair is opened.
 */
package com.dalbemex.aceoffix;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WordResTable {
    private Document document;
    private int index;
    private Element tableElement;
    private ArrayList cells;

    WordResTable(Document document, int index) {
        this.cells = new ArrayList();
        this.document = document;
        this.index = index;
        this.tableElement = this.document.createElement("Table");
        this.tableElement.setAttribute("Index", String.valueOf(index));
        this.document.getDocumentElement().appendChild(this.tableElement);
    }

    public int getIndex() {
        return this.index;
    }

    public WordResCell openCellRC(int row, int col) {
        if (this.cells.size() > 0) {
            // Searching newest-first returns the same WordResCell for a repeated pair, so setValue
            // on it replaces the text instead of adding a second Cell element. Cell elements
            // appear in the order their pairs were first opened.
            for (int i = this.cells.size() - 1; i >= 0; --i) {
                WordResCell cell = (WordResCell) this.cells.get(i);
                if (cell.m_Row == row && cell.m_Col == col) {
                    return cell;
                }
            }
        }

        WordResCell newCell = new WordResCell(this.document, this.tableElement, row, col);
        this.cells.add(newCell);
        return newCell;
    }

}
