/*
 * Lists the ways a table adjusts when resized: no adjustment, proportional cell widths, fitting
 * the first column to its content, or equal column widths.
 */
package com.dalbemex.aceoffix.wordwriter;

public enum WdRulerStyle {
    /**
     * 仅调整表的大小以使表在窗口内容。Microsoft Word 在第一次在窗口中显示表时不设置表宽度。.
     */
    wdAdjustNone,
    /**
     * 调整其大小以使其宽度保持不变.会自动调整所有单元格的宽度，以适应窗口。.
     */
    wdAdjustProportional,
    /**
     * 将表中的第一列调整为其内容的宽度，而不考虑表和窗口的总宽度。.
     */
    wdAdjustFirstColumn,
    /**
     * 使表中各列的宽度必须相等。表的调整不超出其边界。如果表太大，第一次在窗口中显示列时，将对其进行调整以适应窗口内容。.
     */
    wdAdjustSameWidth
}
