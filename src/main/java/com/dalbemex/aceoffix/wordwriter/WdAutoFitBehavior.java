/*
 * Lists three ways a table's columns fit their content or the window; Table.setDimensions writes
 * the chosen constant as its ordinal, 0 to 2.
 */
package com.dalbemex.aceoffix.wordwriter;

public enum WdAutoFitBehavior {
    /**
     * 列宽是固定的，无论单元格是否包含超出可用空间的文本。在文本换行到下一行，将根据需要增加行高。.
     */
    wdAutoFitFixed,
    /**
     * 各个单元格包含的文字在一行上，因此无论各个列的宽度有那么区别，都使不超出页边界。列宽自动适应单元格中的文本。扩大列或增加新列会使现有列变窄或移动超出右页边距。.
     */
    wdAutoFitContent,
    /**
     * 新列适合窗口，现有列调整它们的宽度，适应窗口的大小。列总是适合窗口的大小，即使文档窗口的大小增大或减小。当该选项被关闭时，列的大小调整适应现在还的内容，且不再适应窗口宽度。.
     */
    wdAutoFitWindow
}
