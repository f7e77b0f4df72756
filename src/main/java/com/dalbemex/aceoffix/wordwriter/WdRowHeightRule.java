package com.dalbemex.aceoffix.wordwriter;

/**
 * Row and Table write these as ordinal(): auto "0", at least "1", exactly "2".
 */
public enum WdRowHeightRule {
    /**
     * Microsoft Word 自动调整行高，以适应行内最高的文本条目或图形。.
     */
    wdRowHeightAuto,
    /**
     * Microsoft Word 可以将行高扩展到足以容纳最高的文本条目或图形，而且可以更大。.
     */
    wdRowHeightAtLeast,
    /**
     * Microsoft Word 将行高设置为固定值，当行内最高的文本条目或图形超过这一高度时将被裁剪。.
     */
    wdRowHeightExactly
}
