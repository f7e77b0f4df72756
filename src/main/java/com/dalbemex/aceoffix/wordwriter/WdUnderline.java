/*
 * Lists underline styles for text: none, single, words only, double, dotted, thick, dashed and
 * dot-dash forms, wavy lines, their heavy variants, long dashes and a double wavy line.
 */
package com.dalbemex.aceoffix.wordwriter;

/**
 * Eighteen constants are declared, so their ordinals run from 0 to 17.
 */
public enum WdUnderline {
    /**
     * 没有下划线.
     */
    wdUnderlineNone,
    /**
     * 单线下划线.
     */
    wdUnderlineSingle,
    /**
     * 只在单词下加下划线.
     */
    wdUnderlineWords,
    /**
     * 双线下划线.
     */
    wdUnderlineDouble,
    /**
     * 点线下划线.
     */
    wdUnderlineDotted,

    /**
     * 粗线下划线.
     */
    wdUnderlineThick,
    /**
     * 虚线下划线.
     */
    wdUnderlineDash,
    /**
     * 点划线下划线.
     */
    wdUnderlineDotDash,
    /**
     * 点点划线下划线.
     */
    wdUnderlineDotDotDash,

    /**
     * 波浪形下划线.
     */
    wdUnderlineWavy,
    /**
     * 粗点线下划线.
     */
    wdUnderlineDottedHeavy,
    /**
     * 重点虚线下划线.
     */
    wdUnderlineDashHeavy,
    /**
     * 重点划线下划线.
     */
    wdUnderlineDotDashHeavy,
    /**
     * 重点点划线下划线.
     */
    wdUnderlineDotDotDashHeavy,

    /**
     * 重波浪形下划线.
     */
    wdUnderlineWavyHeavy,
    /**
     * 长虚线下划线.
     */
    wdUnderlineDashLong,
    /**
     * 双波浪形下划线.
     */
    wdUnderlineWavyDouble,
    /**
     * 重长虚线下划线.
     */
    wdUnderlineDashLongHeavy
}
