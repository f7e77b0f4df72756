/*
 * Three vertical alignments; Table turns each into a numeric VAlign attribute code.
 */
package com.dalbemex.aceoffix.excelwriter;

/**
 * 表格垂直方向对齐
 */
public enum XlVAlign {
	xlVAlignTop,
    xlVAlignCenter,
    xlVAlignBottom
}
