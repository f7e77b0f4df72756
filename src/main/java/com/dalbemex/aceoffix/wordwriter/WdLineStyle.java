/*
 * Enumerates border line styles: none, single, dotted and dashed forms, double and triple lines,
 * thin-thick combinations with small, medium or large gaps, wavy lines, and 3D embossed, engraved,
 * outset and inset effects. Twenty-five constants are declared, from wdLineStyleNone first to
 * wdLineStyleInset last, so their ordinals run from 0 to 24.
 */
package com.dalbemex.aceoffix.wordwriter;

public enum WdLineStyle {
    /**
     * 无.
     */
    wdLineStyleNone,
    /**
     * 单线.
     */
    wdLineStyleSingle,
    /**
     * 点.
     */
    wdLineStyleDot,
    /**
     * 短划线和小空格.
     */
    wdLineStyleDashSmallGap,
    /**
     * 短划线和大空格.
     */
    wdLineStyleDashLargeGap,
    /**
     * 点划线.
     */
    wdLineStyleDashDot,
    /**
     * 点点划线.
     */
    wdLineStyleDashDotDot,
    /**
     * 双线.
     */
    wdLineStyleDouble,
    /**
     * 三线.
     */
    wdLineStyleTriple,
    /**
     * 带小间隙的深粗干细线.
     */
    wdLineStyleThinThickSmallGap,
    /**
     * 带小间隙的深细粗线.
     */
    wdLineStyleThickThinSmallGap,
    /**
     * 带小间隙的深细粗干细线.
     */
    wdLineStyleThinThickThinSmallGap,
    /**
     * 带中等间隙的深粗干细线.
     */
    wdLineStyleThinThickMedGap,
    /**
     * 带中等间隙的深细粗线.
     */
    wdLineStyleThickThinMedGap,
    /**
     * 带中等间隙的深细粗干细线.
     */
    wdLineStyleThinThickThinMedGap,
    /**
     * 带大间隙的深粗干细线.
     */
    wdLineStyleThinThickLargeGap,
    /**
     * 带大间隙的深细粗线.
     */
    wdLineStyleThickThinLargeGap,
    /**
     * 带大间隙的深细粗干细线.
     */
    wdLineStyleThinThickThinLargeGap,
    /**
     * 波浪线.
     */
    wdLineStyleSingleWavy,
    /**
     * 双波浪线.
     */
    wdLineStyleDoubleWavy,
    /**
     * 带线条的点划线.
     */
    wdLineStyleDashDotStroked,
    /**
     * 凸出.
     */
    wdLineStyleEmboss3D,
    /**
     * 内陷.
     */
    wdLineStyleEngrave3D,
    /**
     * 线端带阴影.
     */
    wdLineStyleOutset,
    /**
     * 线端不带阴影.
     */
    wdLineStyleInset
}
