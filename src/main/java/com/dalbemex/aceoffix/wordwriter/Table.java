/*
 * Builds a Table element, tagged with its index, under a parent node, and hands out row, column
 * and cell objects that write into it. The open calls cache what they create, so asking again for
 * the same row, column or cell position returns the earlier object instead of appending a second
 * element. Width, height and dimension setters write attributes on the table element. Row
 * insertion and removal append command elements whose document order matches the order of the
 * calls.
 */
package com.dalbemex.aceoffix.wordwriter;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Table {
    /**
     * 发布为xml的整个文档结构.
     */
    private Document document;
    /**
     * 获取或设置整个单元格范围后表的索引.
     */
    private int index;
    /**
     * 已打开的单元格集合.
     */
    private ArrayList cells = new ArrayList();
    /**
     * 已打开的列集合.
     */
    private ArrayList columns = new ArrayList();
    /**
     * 已打开的行集合.
     */
    private ArrayList rows = new ArrayList();
    /**
     * 表格对应的元素.
     */
    private Element tableElement;
    /**
     * 首选宽度的度量单位类型.
     */
    private WdPreferredWidthType preferredWidthType;
    /**
     * 设置指定单元格或列的首选宽度.
     */
    private float preferredWidth;
    /**
     * 控制文档元素中边框的外观.
     */
    private Border border;

    /**
     * 建立WdAutoFitBehavior 列表增长的方式以及文档窗口大小的调整.
     */
    final void setDimensions(final int numRows, final int numColumns, final WdAutoFitBehavior autoFitBehavior) {
        // This method is package-private; each call overwrites all three attributes, and the fit
        // behavior is written as its ordinal, so wdAutoFitWindow becomes "2".
        tableElement.setAttribute("NumRows", String.valueOf(numRows));
        tableElement.setAttribute("NumColumns", String.valueOf(numColumns));
        tableElement.setAttribute("AutoFitBehavior", String.valueOf(autoFitBehavior.ordinal()));
    }

    /**
     * 创建指定索引的表格对象.
     * @param xmldoc
     * @param xmlNode
     * @param tableIndex
     */
    Table(final Document xmldoc, final Element xmlNode, final int tableIndex) {
        document = xmldoc;
        index = tableIndex;
        preferredWidthType = WdPreferredWidthType.wdPreferredWidthAuto;
        preferredWidth = 0;
        border = null;
        tableElement = document.createElement("Table");
        tableElement.setAttribute("Index", String.valueOf(index));
        xmlNode.appendChild(tableElement);
    }

    /**
     * 获取或设置指定范围单元格表的索引值.
     */
    public int getIndex() {
        return index;
    }

    /**
     * 控制文档元素中边框的外观.
     */
    public Border getBorder() {
        // The Border is built on first request only, so every caller shares one Border attached to
        // this table's element.
        if (border == null) {
            border = new Border(document, tableElement);
        }
        return border;
    }

    /**
     * 设置首选宽度的度量单位类型.
     * @param value
     */
    public void setPreferredWidthType(final WdPreferredWidthType value) {
        preferredWidthType = value;
        // Unlike the other enum attributes, the ordinal is shifted by one here:
        // wdPreferredWidthAuto is written as "1" and wdPreferredWidthPoints as "3".
        tableElement.setAttribute("PreferredWidthType", String.valueOf(preferredWidthType.ordinal() + 1));
    }

    /**
     * 设置指定单元格或列的首选宽度（以磅为单位）.
     * @param value
     */
    public void setPreferredWidth(final float value) {
        preferredWidth = value;
        tableElement.setAttribute("PreferredWidth", String.valueOf(preferredWidth));
    }

    /**
     * 打开表中的一个指定的单元格.
     */
    public Cell openCellRC(final int row, final int col) {
        // Searches newest first, comparing the row and column fields of each Cell; the size check
        // only skips a loop that would not run anyway.
        if (cells.size() > 0) {
            for (int i = cells.size() - 1; i >= 0; i--) {
                Cell x = (Cell) cells.get(i);
                if (x.m_Row == row && x.m_Col == col) {
                    return x;
                    //返回cell对象
                }
            }
        }
        // When nothing matches, a new Cell is built on this table's element and cached, so later
        // calls with the same position return it.
        Cell c = new Cell(document, tableElement, row, col);
        cells.add(c);
        return c;
    }

    /**
     * 在当前单元格所在行之后插入一行.
     */
    public void insertRowAfter(final Cell rowCell) {
        // Each call appends a new element even for the same cell, so inserting twice after one
        // cell records two insertions, in call order.
        Element e = document.createElement("InsertRowAfter");
        e.setAttribute("Row", String.valueOf(rowCell.m_Row));
        e.setAttribute("Col", String.valueOf(rowCell.m_Col));
        tableElement.appendChild(e);
    }

    /**
     * 在文档中指定的列表中打开一个Column对象.
     */
    public Column openColumn(final int col) {
        if (columns.size() > 0) {
            for (int i = columns.size() - 1; i >= 0; i--) {
                Column x = (Column) columns.get(i);
                if (x.getIndex() == col) {
                    return x;
                    //返回column对象
                }
            }
        }
        // Columns are matched by getIndex and cached by the same rule as cells.
        Column c = new Column(document, tableElement, col);
        columns.add(c);
        return c;
    }

    /**
     * 返回在文档指定的表的行集合Row集合.
     */
    public Row openRow(final int row) {
        if (rows.size() > 0) {
            for (int i = rows.size() - 1; i >= 0; i--) {
                Row x = (Row) rows.get(i);
                if (x.getIndex() == row) {
                    return x;
                    //返回Row对象
                }
            }
        }
        // A new Row appends its own Row element to the table, so the cache keeps one element per
        // index.
        Row r = new Row(document, tableElement, row);
        rows.add(r);
        return r;
    }

    /**
     * 设置行的高度.
     * @param rowsHeight
     * @param heightRule
     */
    public void setRowsHeight(final float rowsHeight, final WdRowHeightRule heightRule) {
        tableElement.setAttribute("RowsHeight", String.valueOf(rowsHeight));
        tableElement.setAttribute("HeightRule", String.valueOf(heightRule.ordinal()));
    }

    /**
     * 设置行的高度.
     * @param rowsHeight
     */
    public void setRowsHeight(final float rowsHeight) {
        tableElement.setAttribute("RowsHeight", String.valueOf(rowsHeight));
        // These overloads are the table-wide counterparts of Row.setHeight; the one-argument form
        // writes wdRowHeightAuto as "0".
        tableElement.setAttribute("HeightRule", String.valueOf(WdRowHeightRule.wdRowHeightAuto.ordinal()));
    }

    /**
     * 删除指定单元格所在的行.
     */
    public void removeRowAt(final Cell rowCell) {
        // Only the cell's row and column are recorded; the cached Cell stays in the list, and
        // openCellRC still returns it afterwards.
        Element e = document.createElement("RemoveRowAt");
        e.setAttribute("Row", String.valueOf(rowCell.m_Row));
        e.setAttribute("Col", String.valueOf(rowCell.m_Col));
        tableElement.appendChild(e);
    }
}
