package com.dalbemex.aceoffix.wordwriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* Represents a column in a table.
*/
public class Column
{
	private Document document;
	private Element columnElement;
	protected int index;

	/**
	 * Appends its Column element to the table element as soon as it is built.
	 */
	Column(Document doc, Element tableElement, int colIndex)
	{
		document=doc;
		index=colIndex;

		columnElement = document.createElement("Column");
		columnElement.setAttribute("Index", String.valueOf(colIndex));

		tableElement.appendChild(columnElement);
	}

	/**
	* Gets the column's index number.
	*/
	public int getIndex()
	{
		return index;
	}

    /**
    * Sets property values for a column.
    * @param columnWidth The width of the column.
    * @param rulerStyle Specifies AutoFit behaviors to maintain when adjusting the width of table rows, columns, or cells to fit surrounding text or a window.
    */
    public void setWidth(float columnWidth, WdRulerStyle rulerStyle)
    {
    	columnElement.setAttribute("ColumnWidth", String.valueOf(columnWidth));
    	// Writes the enum ordinal, so the order of the WdRulerStyle constants matters.
    	columnElement.setAttribute("RulerStyle", String.valueOf(rulerStyle.ordinal()));
    }
    
    /**
    * Sets property values for a column.
    * @param columnWidth The width of the column.
    */
    public void setWidth(float columnWidth)
    {
    	columnElement.setAttribute("ColumnWidth", String.valueOf(columnWidth));
    	// Without a ruler style, wdAdjustNone is written.
    	columnElement.setAttribute("RulerStyle", String.valueOf(WdRulerStyle.wdAdjustNone.ordinal()));
    }
}
