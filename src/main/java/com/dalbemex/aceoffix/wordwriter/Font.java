package com.dalbemex.aceoffix.wordwriter;

import com.dalbemex.aceoffix.XmlSerializer;

import java.awt.Color;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Represents a character font.
 */
public class Font {

	private Document document;
	private Element fontElement;

	// font element's attributes
	private String name;
	private String nameAscii;
	private Color color;	
	private float size;
	private boolean bold;
	private boolean italic;
	private WdUnderline underline;
	private boolean strikeThrough;
	private boolean shadow;
	
	/**
	 * Sets a value that represents the font name.
	 * 
	 * @param fontName
	 *            String that represents the font name.
	 * @throws UnsupportedEncodingException
	 */
	public void setName(String fontName) throws UnsupportedEncodingException {
		name = fontName;

		// The name is encoded with XmlSerializer.encodeBase64, while setNameAscii() writes its text unchanged.
		fontElement.setAttribute("Name", XmlSerializer.encodeBase64(name));
	}

	/**
	 * Sets a value that represents the name of the ASCII font for a range.
	 * 
	 * @param ascii
	 *            String value that represents the name of the ASCII font for a range.
	 */
	public void setNameAscii(String ascii) {
		nameAscii = ascii;
		fontElement.setAttribute("NameAscii", nameAscii);
	}

	/**
	 * Sets a value that represents the color of the range.
	 * 
	 * @param newColor
	 *            Color that represents the color.
	 */
	public void setColor(Color newColor) {
		color = newColor;
		// Uses the same packing as Border: red + 256*green + 65536*blue, e.g. Color(255,0,0) gives
		// 255.
		int decimalValue = color.getRed() + 256 * color.getGreen() + 65536 * color.getBlue();
		fontElement.setAttribute("Color", String.valueOf(decimalValue));
	}

	/**
	 * Sets a value that represents the font size in points.
	 * 
	 * @param fontSize
	 *            Float that is the font size in points.
	 */
	public void setSize(float fontSize) {
		size = fontSize;
		// Written with String.valueOf on the float, so 12 is sent as "12.0".
		fontElement.setAttribute("Size", String.valueOf(size));
	}

	/**
	 * Sets a value that represents whether formatting should be used to change the font.
	 * 
	 * @param newBold
	 *            boolean value that represents whether formatting should be used to change the font.
	 */
	public void setBold(boolean newBold) {
		bold = newBold;
		fontElement.setAttribute("Bold", bold ? "1" : "0");
	}

	/**
	 * Sets a value that represents whether formatting should be used to change the font from nonitalic to italic.
	 * 
	 * @param newItalic
	 *            boolean value that represents whether formatting should be used to change the font from nonitalic to italic.
	 */
	public void setItalic(boolean newItalic) {
		italic = newItalic;
		fontElement.setAttribute("Italic", italic ? "1" : "0");
	}

	/**
	 * Sets the underline style.
	 * 
	 * @param newUnderline
	 *            WdUnderline that represents the underline style.
	 */
	public void setUnderline(WdUnderline newUnderline) {
		underline = newUnderline;
		String value = "0";
		// The codes are explicit and not contiguous, e.g. wdUnderlineThick is "6" and
		// wdUnderlineDashLongHeavy is "55". Reordering the enum does not change them.
		switch (underline) {
		case wdUnderlineNone:
			value = "0";
			break;
		case wdUnderlineSingle:
			value = "1";
			break;
		case wdUnderlineWords:
			value = "2";
			break;
		case wdUnderlineDouble:
			value = "3";
			break;
		case wdUnderlineDotted:
			value = "4";
			break;
		case wdUnderlineThick:
			value = "6";
			break;
		case wdUnderlineDash:
			value = "7";
			break;
		case wdUnderlineDotDash:
			value = "9";
			break;
		case wdUnderlineDotDotDash:
			value = "10";
			break;
		case wdUnderlineWavy:
			value = "11";
			break;
		case wdUnderlineDottedHeavy:
			value = "20";
			break;
		case wdUnderlineDashHeavy:
			value = "23";
			break;
		case wdUnderlineDotDashHeavy:
			value = "25";
			break;
		case wdUnderlineDotDotDashHeavy:
			value = "26";
			break;
		case wdUnderlineWavyHeavy:
			value = "27";
			break;
		case wdUnderlineDashLong:
			value = "39";
			break;
		case wdUnderlineWavyDouble:
			value = "43";
			break;
		case wdUnderlineDashLongHeavy:
			value = "55";
			break;
		}
		fontElement.setAttribute("Underline", value);
	}

	/**
	 * Sets a value that indicates whether a font formatted as strikethrough.
	 * 
	 * @param newStrikeThrough
	 *            boolean value that indicates whether a font formatted with strikethrough.
	 */
	public void setStrikeThrough(boolean newStrikeThrough) {
		strikeThrough = newStrikeThrough;

		fontElement.setAttribute("StrikeThrough", strikeThrough ? "1" : "0");
	}

	/**
	 * Sets a value that indicates whether a font is formatted as shadowed.
	 * 
	 * @param newShadow
	 *            boolean value that indicates whether a font is formatted as shadowed.
	 */
	public void setShadow(boolean newShadow) {
		shadow = newShadow;
		fontElement.setAttribute("Shadow", shadow ? "1" : "0");
	}

	/**
	 * The field defaults, such as underline single, are not written. An attribute appears only
	 * after its setter is called.
	 */
	Font(Document document, Element rangeElement) {

		this.document = document;

		name = "";

		nameAscii = "";

		color = null;

		size = 0;

		bold = false;

		italic = false;

		underline = WdUnderline.wdUnderlineSingle;

		strikeThrough = false;

		shadow = false;

		fontElement = this.document.createElement("Font");

		// Each constructor call adds another Font child, which is why the owners cache their Font.
		rangeElement.appendChild(fontElement);
	}
}
