package com.dalbemex.aceoffix.wordwriter;

/**
 * Specifies where a DataRegion is inserted relative to other DataRegions
 */
public enum DataRegionInsertType 
{
	/** Insert the DataRegion before the specified DataRegion during reading this Word Document data. */
	Before,
	/** Insert the DataRegion after the specified DataRegion during reading this Word Document data. */
	After
}
