package com.dalbemex.aceoffix;

/**
 * 文档打开方式
 */
public enum DocumentOpenType{
	/**
	 * 用Word打开文档。
	 */
	Word,
	/**
	 * 用Excel打开文档。
	 */
	Excel,
	/**
	 * 用PowerPoint打开文档。
	 */
    PowerPoint
}
