/*
 * Lists border line widths in points, from 0.25 up to 6.00, in increasing order, so a larger
 * ordinal always means a thicker line.
 */
package com.dalbemex.aceoffix.wordwriter;

public enum WdLineWidth {
    /**
     * 0.25 磅.
     */
    wdLineWidth025pt,
    /**
     * 0.50 磅.
     */
    wdLineWidth050pt,
    /**
     * 0.75 磅.
     */
    wdLineWidth075pt,
    /**
     * 1.00 磅.
     */
    wdLineWidth100pt,
    /**
     * 1.50 磅.
     */
    wdLineWidth150pt,
    /**
     * 2.25 磅.
     */
    wdLineWidth225pt,
    /**
     * 3.00 磅.
     */
    wdLineWidth300pt,
    /**
     * 4.50 磅.
     */
    wdLineWidth450pt,
    /**
     * 6.00 磅.
     */
    wdLineWidth600pt
}
