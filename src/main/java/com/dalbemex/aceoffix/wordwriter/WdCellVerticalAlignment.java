/*
 * Places cell text at the top, center or bottom of the cell.
 */
package com.dalbemex.aceoffix.wordwriter;

public enum WdCellVerticalAlignment {
    /**
     * 将文本放置在单元格的顶端.
     */
    wdCellAlignVerticalTop,
    /**
     * 将文本放置在单元格的中间.
     */
    wdCellAlignVerticalCenter,
    /**
     * 将文本放置在单元格的底端.
     */
    wdCellAlignVerticalBottom
}
