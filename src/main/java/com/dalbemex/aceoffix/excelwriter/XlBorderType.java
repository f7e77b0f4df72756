/*
 * Declares which edges or diagonals of a table range a border applies to.
 */
package com.dalbemex.aceoffix.excelwriter;

/**
 * 表格边框的类型
 */
public enum XlBorderType {
	xlNone,
    xlFullGrid,
    xlAllEdges,
    xlLeftEdge,
    xlTopEdge,
    xlRightEdge,
    xlBottomEdge,
    xlDiagonalDown,
    xlDiagonalUp;
}
