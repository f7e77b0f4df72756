package com.dalbemex.aceoffix;

/**
 * Reordering these constants changes their ordinal() values and their order in values().
 */
public enum XLSBorderLineStyle {
    /**
     * The line style is continuous.
     */
    Continuous,
    /**
     * The line style is dashed.
     */
    Dash,
    /**
     * The line style is dash - dot.
     */
    DashDot,
    /**
     * The line style is dash - dot - dot.
     */
    DashDotDot,
    /**
     * The line style is dotted.
     */
    Dot,
    /**
     * The line style is double.
     */
    Double,
    /**
     * The line style is slant dash - dot.
     */
    SlantDashDot;
}
