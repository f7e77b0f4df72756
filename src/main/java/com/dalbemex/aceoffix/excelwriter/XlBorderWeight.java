/*
 * Declares the four border widths, from hairline through thin and medium to thick.
 */
package com.dalbemex.aceoffix.excelwriter;

/**
 * 设置表格边框的宽度
 */
public enum XlBorderWeight {
	xlHairline,
	xlThin,
	xlMedium,
	xlThick
}
