/*
 * Lists the units for a preferred width; Table.setPreferredWidthType writes the ordinal plus one,
 * giving 1 to 3.
 */
package com.dalbemex.aceoffix.wordwriter;

public enum WdPreferredWidthType {
    /**
     * 将首选宽度设置为自动：Word 将根据格式调节宽度。
     */
    wdPreferredWidthAuto,
    /**
     * 将首选宽度设置为文档宽度（百分比）。本值不能用于单元格或列。.
     */
    wdPreferredWidthPercent,
    /**
     * 将首选宽度设置为点.
     */
    wdPreferredWidthPoints
}
