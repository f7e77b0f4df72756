/*
 * Six constants pairing Word, Excel and PowerPoint with two versions each.
 */
package com.dalbemex.aceoffix;

/**
 * 新建文档的版本类型
 */
public enum DocumentVersion
{
	Word2003, Excel2003, PowerPoint2003, Word2007, Excel2007, PowerPoint2007
}
