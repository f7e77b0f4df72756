/*
 * Declares the border line styles, from continuous and dashed lines to none.
 */
package com.dalbemex.aceoffix.excelwriter;

/**
 * 表格边框的样式
 */
public enum XlBorderLineStyle {
	xlContinuous,
    xlDash,
    xlDashDot,
    xlDashDotDot,
    xlDot,
    xlDouble,
    xlSlantDashDot,
    xlLineStyleNone;
}
