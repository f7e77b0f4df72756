/*
 * Seven constants: None, FullGrid, AllEdges and four single edges.
 */
package com.dalbemex.aceoffix;

public enum XLSBorderType {
    None,
    FullGrid,
    AllEdges,
    LeftEdge,
    TopEdge,
    RightEdge,
    BottomEdge
}
