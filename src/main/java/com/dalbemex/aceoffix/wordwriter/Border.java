package com.dalbemex.aceoffix.wordwriter;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a border.
 */
public class Border {
	// XML DOM
	private Element borderElement;

	// border element's attributes
	private WdLineStyle lineStyle = WdLineStyle.wdLineStyleSingle;

	/**
	 * These defaults are never written to the element. Only the setters add attributes.
	 */
	private WdLineWidth lineWidth = WdLineWidth.wdLineWidth100pt;
	
	private Color lineColor;

	private WdBorderType type;

	// Creates a new Border object.
	Border(Document document, Element parent) {
		type = WdBorderType.wdFullGrid;
		borderElement = document.createElement("Border");

		parent.appendChild(borderElement);
	}

	/**
	 * Sets the border type.
	 * 
	 * @param borderType
	 *            WdBorderType The border type.
	 */
	public void setBorderType(WdBorderType borderType) {
		type = borderType;
		// Writes the enum ordinal, so reordering WdBorderType constants changes what is sent.
		borderElement.setAttribute("Type", String.valueOf(type.ordinal()));
	}

	/**
	 * Sets the line style for the border.
	 * 
	 * @param lineStyle
	 *            WdLineStyle The line style for the border.
	 */
	public void setLineStyle(WdLineStyle lineStyle) {
		this.lineStyle = lineStyle;
		borderElement.setAttribute("LineStyle", String.valueOf(this.lineStyle.ordinal()));
	}

	/**
	 * Sets the line width for the border.
	 * 
	 * @param lineWidth
	 *            WdLineWidth The line width for the border.
	 */
	public void setLineWidth(WdLineWidth lineWidth) {
		this.lineWidth = lineWidth;
		borderElement.setAttribute("LineWidth", String.valueOf(this.lineWidth.ordinal()));
	}

	/**
	 * Sets the color for the border.
	 * 
	 * @param color
	 *            Color The color for the border.
	 */
	public void setLineColor(Color color) {
		lineColor = color;
		// Packs the color as red + 256*green + 65536*blue, e.g. Color(0,0,255) gives 16711680.
		int decimalValue = lineColor.getRed() + 256 * lineColor.getGreen() + 65536 * lineColor.getBlue();
		borderElement.setAttribute("Color", String.valueOf(decimalValue));
	}
}
