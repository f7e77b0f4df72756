/*
 * Lists left, center or right paragraph alignment; ParagraphFormat writes these as ordinals 0 to
 * 2.
 */
package com.dalbemex.aceoffix.wordwriter;

public enum WdParagraphAlignment {
    /**
     * 靠左.
     */
    wdAlignParagraphLeft,
    /**
     * 居中.
     */
    wdAlignParagraphCenter,
    /**
     * 靠右.
     */
    wdAlignParagraphRight
}
