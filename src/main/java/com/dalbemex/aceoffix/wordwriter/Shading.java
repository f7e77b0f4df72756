/*
 * Records a background pattern color for a parent node as a Shading element, which the constructor
 * creates and attaches and which is filled in only when the color setter runs.
 */
package com.dalbemex.aceoffix.wordwriter;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Shading {
    /**
     * 发布为Xml的整个文档结构.
     */
    private Document document;
    /**
     * 文档内容元素.
     */
    private Element shadingElement;
    /**
     * 获取或设置单元格背景图案的颜色.
     */
    private Color backgroundPatternColor;

    /**
     * 获取或设置单元格背景图案的颜色.
     * @param value
     */
    public void setBackgroundPatternColor(final Color value) {
        backgroundPatternColor = value;
        // Packs the color as red + 256·green + 65536·blue, so pure blue (0,0,255) gives 16711680
        // and pure red gives 255; alpha is ignored, and the value must not be null.
        int colorValue = backgroundPatternColor.getRed() + 256 * backgroundPatternColor.getGreen() + 65536 * backgroundPatternColor.getBlue();
        shadingElement.setAttribute("BackgroundPatternColor", String.valueOf(colorValue));
    }

    Shading(final Document xmldoc, final Element xmlNode) {
        document = xmldoc;
        backgroundPatternColor = null;
        shadingElement = document.createElement("Shading");
        xmlNode.appendChild(shadingElement);
    }
}
