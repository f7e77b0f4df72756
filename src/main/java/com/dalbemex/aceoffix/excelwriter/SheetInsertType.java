/*
 * Position of a new sheet relative to another named sheet.
 */
package com.dalbemex.aceoffix.excelwriter;

public enum SheetInsertType {
    Before,
    After
}
