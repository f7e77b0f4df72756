/*
 * Three horizontal alignments; Table turns each into a numeric HAlign attribute code.
 */
package com.dalbemex.aceoffix.excelwriter;

/**
 * 表格水平方向对齐
 */
public enum XlHAlign {
	xlHAlignLeft,
	xlHAlignCenter,
	xlHAlignRight
}
