package com.dalbemex.aceoffix;

/**
 * Each array is indexed by a constant's ordinal(). Values start at 1, so 0 means a constant is not
 * mapped.
 */
final class EnumIndexMap {
	static final int[] themeIndexes;
	static final int[] versionIndexes = new int[DocumentVersion.values().length];

	static {
		// If the enum loaded at runtime lacks a constant, its entry stays 0 rather than failing
		// class initialization.
		try {
			versionIndexes[DocumentVersion.Word2003.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			versionIndexes[DocumentVersion.Excel2003.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			versionIndexes[DocumentVersion.PowerPoint2003.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			versionIndexes[DocumentVersion.Word2007.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			versionIndexes[DocumentVersion.Excel2007.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			versionIndexes[DocumentVersion.PowerPoint2007.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
			;
		}

		themeIndexes = new int[ThemeType.values().length];

		try {
			themeIndexes[ThemeType.CustomStyle.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			themeIndexes[ThemeType.Office2007.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			themeIndexes[ThemeType.Office2010.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			;
		}

	}

}
