/*
 * Three plain constants: CustomStyle has ordinal 0 and Office2010 ordinal 2.
 */
package com.dalbemex.aceoffix;

/**
 * 控件的主题风格
 */
public enum ThemeType
{
	CustomStyle, Office2007, Office2010
}
