/*
 * Names which border of a table or cell a setting targets: none, the full grid, all outer edges,
 * one single edge, or either diagonal.
 */
package com.dalbemex.aceoffix.wordwriter;

public enum WdBorderType {
    /**
     * 无任何边框.
     */
    wdNone,
    /**
     * 全网格边框.
     */
    wdFullGrid,
    /**
     * 边框的所有边缘线的样式（以外).
     */
    wdAllEdges,
    /**
     * 边框的左边缘线的样式.
     */
    wdLeftEdge,
    /**
     * 边框顶部边缘线的样式.
     */
    wdTopEdge,
    /**
     * 边框的右边缘线的样式.
     */
    wdRightEdge,
    /**
     * 边框下边缘线的样式.
     */
    wdBottomEdge,
    /**
     * 从左上到右下的对角线边框.
     */
    wdDiagonalDown,
    /**
     * 从左下到右上的对角线边框.
     */
    wdDiagonalUp
}
