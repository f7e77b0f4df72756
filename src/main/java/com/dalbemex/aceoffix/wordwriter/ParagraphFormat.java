/*
 * Holds paragraph formatting for one parent node. The package-private constructor creates a
 * ParagraphFormat element under the given node. Each public setter stores its value in a field and
 * also writes it as an attribute on that element. Enum values are written as their ordinal and
 * floats through String.valueOf, so reordering the constants of WdLineSpacing or
 * WdParagraphAlignment changes the numbers that are written.
 */
package com.dalbemex.aceoffix.wordwriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParagraphFormat {
    /**
     * 发布为xml的整个文档结构.
     */
    private Document document;
    /**
     * 文档内容元素.
     */
    private Element paragraphElement;
    /**
     * 指定段落的行距规则.
     */
    private WdLineSpacing lineSpacingRule;
    /**
     * 指定段落的行距.
     */
    private float lineSpacing;
    /**
     * 设置段落第一行的文本的缩进（以磅为单位）.
     */
    private float firstLineIndent;
    /**
     * 设置指定段落的对齐方式.
     */
    private WdParagraphAlignment alignment;

    /**
     * 设置指定段落的行距规则.
     * @param value
     */
    public void setLineSpacingRule(final WdLineSpacing value) {
        lineSpacingRule = value;
        // Writes the ordinal, so wdLineSpaceDouble, the third constant, is written as "2".
        paragraphElement.setAttribute("LineSpacingRule", String.valueOf(lineSpacingRule.ordinal()));
    }

    /**
     * 设置指定段落的行距.
     * @param value
     */
    public void setLineSpacing(final float value) {
        lineSpacing = value;
        // A float such as 12 is written as "12.0".
        paragraphElement.setAttribute("LineSpacing", String.valueOf(lineSpacing));
    }

    /**
     * 设置段落第一行的文本的缩进（以磅为单位）.
     * @param value
     */
    public void setFirstLineIndent(final float value) {
        firstLineIndent = value;
        paragraphElement.setAttribute("FirstLineIndent", String.valueOf(firstLineIndent));
    }

    /**
     * 设置指定段落的对齐方式.
     * @param value
     */
    public void setAlignment(final WdParagraphAlignment value) {
        alignment = value;
        paragraphElement.setAttribute("Alignment", String.valueOf(alignment.ordinal()));
    }

    ParagraphFormat(final Document xmldoc, final Element xmlNode) {
        document = xmldoc;
        // These defaults live only in the fields; no attribute is written until a setter runs, so
        // a format that is never touched produces an empty element.
        lineSpacingRule = WdLineSpacing.wdLineSpaceSingle;
        lineSpacing = 0;
        firstLineIndent = 0;
        alignment = WdParagraphAlignment.wdAlignParagraphLeft;
        paragraphElement = document.createElement("ParagraphFormat");
        xmlNode.appendChild(paragraphElement);
    }
}
