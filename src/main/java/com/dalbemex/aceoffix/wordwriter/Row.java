/*
 * Represents one table row by its index. The constructor appends a Row element carrying that index
 * to the given node, and the height setters write RowHeight and HeightRule attributes on it, with
 * the rule written as its WdRowHeightRule ordinal.
 */
package com.dalbemex.aceoffix.wordwriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Row {
    /**
     * 发布为xml的整个文档结构.
     */
    private Document document;
    /**
     * 文档内容元素.
     */
    private Element rowElement;
    /**
     * 要返回的行的索引。
     */
    protected int index;
    /**
     * 获取要返回的行的索引.
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置行的高度.
     * @param rowHeight
     * @param heightRule
     */
    public void setHeight(final float rowHeight, final WdRowHeightRule heightRule) {
        rowElement.setAttribute("RowHeight", String.valueOf(rowHeight));
        rowElement.setAttribute("HeightRule", String.valueOf(heightRule.ordinal()));
    }

    /**
     * 设置行的高度.
     * @param rowHeight
     */
    public void setHeight(final float rowHeight) {
        rowElement.setAttribute("RowHeight", String.valueOf(rowHeight));
        // Without an explicit rule the height rule is wdRowHeightAuto, written as "0"; calling
        // either overload again overwrites both attributes.
        rowElement.setAttribute("HeightRule", String.valueOf(WdRowHeightRule.wdRowHeightAuto.ordinal()));
    }

    Row(final Document xmldoc, final Element xmlNode, final int row) {
        document = xmldoc;
        index = row;
        rowElement = document.createElement("Row");
        rowElement.setAttribute("Index", String.valueOf(index));
        xmlNode.appendChild(rowElement);
    }
}
