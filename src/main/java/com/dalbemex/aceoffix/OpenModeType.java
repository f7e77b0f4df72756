/*
 * Twelve plain constants, grouped by the name prefixes doc, xls, ppt, vsd and mpp.
 */
package com.dalbemex.aceoffix;

/**
 * 打开文档时的工作模式
 */
public enum OpenModeType
{
	docNormalEdit, docReadOnly, docSubmitForm, docForcedRevision, docFinalizeDraft, xlsNormalEdit, xlsReadOnly, xlsSubmitForm, pptNormalEdit, pptReadOnly, vsdNormalEdit, mppNormalEdit
}
