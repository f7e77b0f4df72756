/*
 * Parses spreadsheet addresses such as "B2:D10" into one-based column and row numbers and checks
 * them against fixed limits. The constructor fills the four public fields, isValid checks the
 * result, and isValidAddress applies the same parsing to a single cell. It also holds the string
 * encoders the package uses: plain UTF-8 Base64 for names and values, and a byte-scrambled Base64
 * form for the final workbook state. Unreadable parts become zero rather than raising errors, so
 * callers detect bad input through zero or out-of-limit values.
 */
package com.dalbemex.aceoffix.excelwriter;

import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Column and row numbers are one-based; zero in any field means that part of the address could not
 * be read.
 */
class CellRange {
	public int firstColumn;
	public int firstRow;
	public int lastColumn;
	public int lastRow;

	/**
	 * Expects exactly one colon; with no colon or more than one, all four fields stay zero. Each
	 * side is parsed the same way: one or two letters for the column, then the rest as a row
	 * number. For "B2:D10" this gives columns 2 and 4 and rows 2 and 10.
	 */
	public CellRange(String rangeAddress) {

		firstColumn = 0;
		firstRow = 0;
		lastColumn = 0;
		lastRow = 0;

		String[] columnRows = rangeAddress.split(":");
		if (columnRows.length == 2) {

			String cell = columnRows[0];
			int column = 0;
			int row = 0;
			// Letters are tested as bytes 65 to 90, so lower-case letters or a non-ASCII first
			// character leave both column and row at zero.
			byte[] bytes = cell.getBytes();
			// A side shorter than two characters, such as "A", is treated as unreadable.
			if (cell.length() >= 2) {

				if (bytes[0] >= 65 && bytes[0] <= 90) {

					if (bytes[1] >= 65 && bytes[1] <= 90) {

						// Two letters are read as base-26 digits where A is 1: "AB" gives 1 * 26 +
						// 2 = 28.
						column = (bytes[0] - 65 + 1) * 26 + bytes[1] - 65 + 1;

						cell = cell.substring(2);
					}
					else {
						column = bytes[0] - 65 + 1;

						cell = cell.substring(1);
					}

					// A side made only of letters, such as "AB", keeps row zero.
					if (cell.length() > 0) {

						row = CellRange.parseRowNumber(cell);
					}
				}
			}
			this.firstColumn = column;
			this.firstRow = row;

			cell = columnRows[1];
			column = 0;
			row = 0;

			bytes = cell.getBytes();
			if (cell.length() >= 2) {

				if (bytes[0] >= 65 && bytes[0] <= 90) {

					if (bytes[1] >= 65 && bytes[1] <= 90) {

						column = (bytes[0] - 65 + 1) * 26 + bytes[1] - 65 + 1;

						cell = cell.substring(2);
					}
					else {
						column = bytes[0] - 65 + 1;

						cell = cell.substring(1);
					}

					if (cell.length() > 0) {

						row = CellRange.parseRowNumber(cell);
					}
				}
			}
			this.lastColumn = column;
			this.lastRow = row;
		}
	}

	/**
	 * Rejects any zero field, columns above 676, rows above 65536, and reversed ranges; a single
	 * cell written as "C3:C3" passes.
	 */
	public final boolean isValid() {
		if (this.firstColumn != 0 && this.firstRow != 0 && this.lastColumn != 0 && this.lastRow != 0) {
			if (this.firstColumn > 676 || this.lastColumn > 676
				|| this.firstRow > 65536 || this.lastRow > 65536) {
				return false;
			}
			if (this.lastRow >= this.firstRow && this.lastColumn >= this.firstColumn) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}

	/**
	 * Checks one cell address, not a range, with the same parsing as the constructor. "AA10" gives
	 * column 27 and row 10 and passes, while "A1:B2" fails because "1:B2" is not a number.
	 */
	public static boolean isValidAddress(String cellAddress) {
		
		int column = 0;
		int row = 0;

		if (cellAddress.length() >= 2) {

			if (cellAddress.charAt(0) >= 'A' && cellAddress.charAt(0) <= 'Z') {

				if (cellAddress.charAt(1) >= 'A' && cellAddress.charAt(1) <= 'Z') {

					column = cellAddress.charAt(0) - 65 + 1;
					column = column * 26 + cellAddress.charAt(1) - 65 + 1;
					cellAddress = cellAddress.substring(2);
				}
				else {

					column = cellAddress.charAt(0) - 65 + 1;
					cellAddress = cellAddress.substring(1);
				}
				if (cellAddress.length() > 0) {

					row = CellRange.parseRowNumber(cellAddress);
				}
			}
		}
		if (column > 0 && row > 0 && column <= 676 && row <= 65536) {
			return true;
		}
		else {
			return false;
		}
	}

	static String encodeUtf8Base64(String s)
			throws UnsupportedEncodingException {

		return Base64.encodeBase64String(s.getBytes("utf-8"));
	}

	/**
	 * Each UTF-8 byte at an odd index is lowered by 3, and each byte at an even index is lowered
	 * by 2 and then XORed with 0x4F, wrapping within a byte, before Base64 encoding. For example,
	 * "AB" becomes the bytes 0x70 and 0x3F. The byte count is unchanged before Base64.
	 */
	static String encodeViewState(String s) {
		
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		byte[] scrambled = new byte[bytes.length];

		for (int i = 0; i < bytes.length; i++) {
			if (i % 2 != 0) {
				scrambled[i] = (byte)(bytes[i] - 3);
			}
			else {
				scrambled[i] = (byte)((bytes[i] - 2) ^ 0x4F);
			}
		}

		return Base64.encodeBase64String(scrambled);
	}

	/**
	 * Returns 0 for anything Integer.parseInt rejects, which the callers treat as no row; negative
	 * numbers are returned as parsed.
	 */
	private static int parseRowNumber(String str) {
		int result;

		try {

			result = Integer.parseInt(str);
		}
		catch (NumberFormatException caught) {
			result = 0;
		}
		return result;
	}
}
