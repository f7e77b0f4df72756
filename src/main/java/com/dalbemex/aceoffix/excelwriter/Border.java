/*
 * Writes one cell border as a "Border" element appended under the cell element passed in. Each
 * setter stores its value in a field and sets the matching attribute at once, so only attributes
 * whose setters were called appear. The field defaults are never written on their own.
 */
package com.dalbemex.aceoffix.excelwriter;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Border {
    private Element borderElement;
    private XlBorderType borderType = XlBorderType.xlFullGrid;
    private XlBorderLineStyle lineStyle = XlBorderLineStyle.xlContinuous;
    private XlBorderWeight weight = XlBorderWeight.xlThin;
    private Color lineColor;

    Border(Document doc, Element cellElement) {
        // 将Border添加到Cell中
        borderElement = doc.createElement("Border");
        cellElement.appendChild(borderElement);
    }

    public void setBorderType(XlBorderType xlbt) {
        borderType = xlbt;
        borderElement.setAttribute("Type", String.valueOf(borderType.ordinal()));
    }

    public void setLineStyle(XlBorderLineStyle xlbls) {
        lineStyle = xlbls;
        // LineStyle and Weight are written as the enum ordinal plus one, while Type above uses the
        // bare ordinal.
        borderElement.setAttribute("LineStyle", String.valueOf(lineStyle.ordinal() + 1));
    }

    public void setWeight(XlBorderWeight xlbw) {
        weight = xlbw;
        borderElement.setAttribute("Weight", String.valueOf(weight.ordinal() + 1));
    }

    public void setLineColor(Color color) {
        lineColor = color;
        borderElement.setAttribute("Color",
                String.valueOf(lineColor.getRed() + lineColor.getGreen() * 256 + lineColor.getBlue() * 256 * 256));
    }
}
