/*
 * Lists the line-spacing rules for a paragraph; ParagraphFormat writes the chosen constant as its
 * ordinal, so the order of the constants is part of the output.
 */
package com.dalbemex.aceoffix.wordwriter;

public enum WdLineSpacing {
    /**
     * 单倍行距.
     */
    wdLineSpaceSingle,
    /**
     * 1.5 倍行距.
     */
    wdLineSpace1pt5,
    /**
     * 双倍行距.
     */
    wdLineSpaceDouble,
    /**
     * 最小值.
     */
    wdLineSpaceAtLeast,
    /**
     * 固定值.
     */
    wdLineSpaceExactly,
    /**
     * 多重行距.
     */
    wdLineSpaceMultiple
}
