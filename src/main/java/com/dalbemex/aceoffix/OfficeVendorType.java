/*
 * Two plain constants: MSOffice has ordinal 0 and WPSOffice 1.
 */
package com.dalbemex.aceoffix;

/**
 * Office软件的供应商
 */
public enum OfficeVendorType
{
	MSOffice, WPSOffice
}
