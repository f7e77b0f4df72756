/*
 * Three plain constants with no fields, listed in ordinal order.
 */
package com.dalbemex.aceoffix;

/**
 * 控件边框的样式
 */
public enum BorderStyleType
{
	BorderFlat, BorderThin, BorderNone
}
