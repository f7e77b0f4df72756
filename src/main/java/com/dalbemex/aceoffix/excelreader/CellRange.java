/*
 * Parses spreadsheet cell addresses made of one or two uppercase letters followed by a row number
 * into 1-based column and row numbers. It also holds helpers that the workbook readers share:
 * Base64 over UTF-8 text, and unscramble, which turns the posted payload back into XML text. The
 * constructor fills the four public bounds from a "start:end" range, and isValidAddress runs the
 * same parsing on a single address and then checks its limits.
 */
package com.dalbemex.aceoffix.excelreader;

import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

class CellRange {
	public int startColumn = 0;
	public int startRow = 0;
	public int endColumn = 0;
	public int endRow = 0;

	/**
	 * Any parse failure yields 0. This includes "C1", which is what remains of a three-letter
	 * column such as "ABC1", and isValidAddress rejects 0 because rows must be positive.
	 */
	private static int parseRowOrZero(String rowText) {
		try {
			return Integer.parseInt(rowText);
		} catch (Exception ex) {
			return 0;
		}
	}

	public CellRange(String rangeAddress) {
		// Input with anything other than exactly one colon leaves all four bounds at 0. For
		// "A1:B2" the start becomes column 1, row 1 and the end becomes column 2, row 2.
		String[] rangeParts = rangeAddress.split(":");
		if (rangeParts.length == 2) {
			String startCell = rangeParts[0];
			{
				int columnIndex = 0;
				int rowIndex = 0;
				byte[] cellStringBytes = startCell.getBytes();
				// The bytes come from the platform default charset and are compared against
				// 'A'..'Z' (65..90). A one-character cell such as "A" fails the length test and
				// keeps column and row 0.
				if ((startCell.length() >= 2) && (cellStringBytes[0] >= 65)
						&& (cellStringBytes[0] <= 90)) {
					String rowText;
					if ((cellStringBytes[1] >= 65) && (cellStringBytes[1] <= 90)) {
						// Two letters are read as base 26 with A=1, so "AB" gives 1*26+2 = 28.
						columnIndex = (cellStringBytes[0] - 65 + 1) * 26
								+ cellStringBytes[1] - 65 + 1;
						rowText = startCell.substring(2);
					} else {
						columnIndex = cellStringBytes[0] - 65 + 1;
						rowText = startCell.substring(1);
					}
					if (rowText.length() > 0) {
						rowIndex = parseRowOrZero(rowText);
					}
				}
				this.startColumn = columnIndex;
				this.startRow = rowIndex;
			}
			String endCell = rangeParts[1];
			{
				int columnIndex = 0;
				int rowIndex = 0;
				byte[] cellStringBytes = endCell.getBytes();
				if ((endCell.length() >= 2) && (cellStringBytes[0] >= 65)
						&& (cellStringBytes[0] <= 90)) {
					String rowText;
					if ((cellStringBytes[1] >= 65) && (cellStringBytes[1] <= 90)) {
						columnIndex = (cellStringBytes[0] - 65 + 1) * 26
								+ cellStringBytes[1] - 65 + 1;
						rowText = endCell.substring(2);
					} else {
						columnIndex = cellStringBytes[0] - 65 + 1;
						rowText = endCell.substring(1);
					}
					if (rowText.length() > 0) {
						rowIndex = parseRowOrZero(rowText);
					}
				}
				this.endColumn = columnIndex;
				this.endRow = rowIndex;
			}
		}
	}

	public static boolean isValidAddress(String cellAddress) {
		int cellColumn = 0;
		int cellRow = 0;
		{
			int columnIndex = 0;
			int rowIndex = 0;
			// Lowercase letters fail this test and leave column 0, so "a1" is not a valid address.
			if ((cellAddress.length() >= 2) && (cellAddress.charAt(0) >= 'A')
					&& (cellAddress.charAt(0) <= 'Z')) {
				String rowText;
				if ((cellAddress.charAt(1) >= 'A')
						&& (cellAddress.charAt(1) <= 'Z')) {
					columnIndex = (cellAddress.charAt(0) - 65 + 1) * 26
							+ cellAddress.charAt(1) - 65 + 1;
					rowText = cellAddress.substring(2);
				} else {
					columnIndex = cellAddress.charAt(0) - 65 + 1;
					rowText = cellAddress.substring(1);
				}
				if (rowText.length() > 0) {
					rowIndex = parseRowOrZero(rowText);
				}
			}
			cellColumn = columnIndex;
			cellRow = rowIndex;
		}
		// 676 is "YZ" (25*26+26), so "ZZ" at 702 is rejected; rows must fall between 1 and 65536.
		if ((cellColumn > 0) && (cellRow > 0) && (cellColumn <= 676)
				&& (cellRow <= 65536))
			return true;
		return false;
	}

	static String encodeBase64Utf8(String text)
			throws UnsupportedEncodingException {
		return Base64.encodeBase64String(text.getBytes("UTF-8"));
	}

	static String decodeBase64Utf8(String base64String)
			throws UnsupportedEncodingException {
		byte[] bytes = Base64.decodeBase64(base64String);
		return new String(bytes, 0, bytes.length, "UTF-8");
	}

	static String unscramble(String srcString) {
		byte[] scrambled = null;
		try {
			scrambled = Base64.decodeBase64(srcString);
		} catch (Exception ex) {
			return "";
		}

		// Even-indexed bytes are XORed with a fixed mask and then raised by 2, and odd-indexed
		// bytes are raised by 3. Byte arithmetic wraps, and the result is read as UTF-8.
		byte[] restored = new byte[scrambled.length];
		for (int i = 0; i < scrambled.length; i++) {
			if (i % 2 != 0) {
				restored[i] = (byte) (scrambled[i] + 3);

			} else {
				restored[i] = (byte) ((scrambled[i] ^ 0x4F) + 2);
			}
		}

		return new String(restored, StandardCharsets.UTF_8);
	}
}
