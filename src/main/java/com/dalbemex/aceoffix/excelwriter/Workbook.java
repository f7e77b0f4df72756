/*
 * Owns the XML document that describes a whole workbook and hands out Sheet objects built on it.
 * Workbook-wide flags become attributes on the root element, and sheets are found or created by
 * their Base64-encoded name. toString(String) serializes the finished document into a hidden HTML
 * input whose value is scrambled by CellRange.encodeViewState. The shared document and sheet list
 * carry no locking.
 */
package com.dalbemex.aceoffix.excelwriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Excel工作簿对象，排列多个工作表以创建Excel工作簿。<br />
 * 注意：ExcelWriter不支持多线程访问，请不要在多线程环境中，使用同一个ExcelWriter.Workbook对象，<br />
 * 否则、将导致未定义的行为发生。
 */
public class Workbook {

	/**
	 * Passed to every Sheet created here, so all sheets share one document.
	 */
	private Document m_Doc;
	/**
	 * 该实例中的所有工作表
	 */
	private ArrayList m_Sheets;
	/**
	 * 是否禁止双击自定义事件
	 */
	private boolean m_DisableSheetDoubleClick;
	/**
	 * 是否禁止右键自定义菜单
	 */
	private boolean m_DisableSheetRightClick;
	/**
	 * 是否禁止选择单元格
	 */
	private boolean m_DisableSheetSelection;

	/**
	 * 初始化一个Excel工作簿对象，排列多个工作表以创建Excel工作簿。
	 */
	public Workbook() {
		this.m_DisableSheetDoubleClick = false;
		this.m_DisableSheetRightClick = false;
		this.m_DisableSheetSelection = false;
		this.m_Sheets = new ArrayList();
		try {
			// Starts from a fixed XML text with an empty ExcelWriter root, and the parser is set
			// to reject DOCTYPE declarations.
			InputStream is = new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?><ExcelWriter></ExcelWriter>".getBytes());

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();

			this.m_Doc = builder.parse(is);
		} catch (Exception caught) {
			// Any parser failure is replaced by a generic message, so the original cause is not
			// kept.
			throw sneakyThrow(new Exception("Failed to create Workbook Object."));
		}
	}

	/**
	 * 设置用户是否禁止使用默认的双击单元格事件。
	 * @param value 是否禁止使用默认的双击单元格事件
	 */
	public void setDisableSheetDoubleClick(boolean value) {
		this.m_DisableSheetDoubleClick = value;

		// Rewritten on each call as "true" or "false" on the root element, so the last call wins;
		// the other two setters work the same way.
		this.m_Doc.getDocumentElement().setAttribute("DisableSheetDoubleClick",this.m_DisableSheetDoubleClick ? "true" : "false");
	}

	/**
	 * 设置是否禁用右键弹出菜单
	 * @param value 是否禁用右键弹出菜单
	 */
	public void setDisableSheetRightClick(boolean value) {
		this.m_DisableSheetRightClick = value;
		this.m_Doc.getDocumentElement().setAttribute("DisableSheetRightClick",this.m_DisableSheetRightClick ? "true" : "false");
	}

	/**
	 * 设置是否禁用单元格选择
	 * @param value 禁用单元格选择
	 */
	public void setDisableSheetSelection(boolean value) {
		this.m_DisableSheetSelection = value;
		this.m_Doc.getDocumentElement().setAttribute("DisableSheetSelection",this.m_DisableSheetSelection ? "true" : "false");
	}

	/**
	 * 输出Excel工作簿内容，用于在web浏览器中生成隐藏域状态文本。
	 * @param licenseCode Excel控件授权码
	 * @return 当前实例的状态文本内容
	 */
	public String toString(String licenseCode) {
		// When the code does not match the fixed value, only the class name is returned and the
		// document is not serialized.
		String result = this.getClass().getName();
		if (licenseCode.equals("3D44AFF7A708")) {
			ByteArrayOutputStream ms = new ByteArrayOutputStream();
			XmlWriter m_TextWriter = new XmlWriter(ms);
			m_TextWriter.write(m_Doc, null, 0);
			// The bytes are read as UTF-8, then the whole XML text is scrambled and
			// Base64-encoded, so the hidden field value holds only Base64 characters and needs no
			// HTML escaping.
			result = new String(ms.toByteArray(), StandardCharsets.UTF_8);

			result = "<input type=\"hidden\" name=\"__VIEWSTATEOFXXLS\" id=\"__VIEWSTATEOFXXLS\" value=\"" + CellRange.encodeViewState(result) + "\" />";
		}

		return result;
	}

	/**
	 * 打开一个工作表，对该工作表的操作都是基于单元格的操作。
	 * @param sheetName 需要打开的工作表名称
	 * @return Sheet对象
	 */
	public Sheet openSheet(String sheetName) {
		try {
			// The name is encoded before the search and the encoded form is passed to each new
			// Sheet, so the comparison against s.name happens in that form.
			if (sheetName == null || sheetName.length() <= 0) {
				throw new Exception("The parameter sheetName cannot be empty.");
			}
			sheetName = CellRange.encodeUtf8Base64(sheetName);
			for (int i = this.m_Sheets.size() - 1; i >= 0; i--) {
				Sheet s = (Sheet) this.m_Sheets.get(i);
				if (sheetName.equals(s.name)) {
					return s;
				}
			}
			Sheet sh = new Sheet(this.m_Doc, sheetName);
			this.m_Sheets.add(sh);

			return sh;
		} catch (Exception caught) {
			throw sneakyThrow(caught);
		}
	}

	/**
	 * 新建工作表；若已存在同名工作表，则返回该工作表。
	 * @param newSheetName 新建工作表的名称
	 * @param insertType 新建工作表的插入位置，插入在relativeSheetName表之前还是之后。
	 * @param relativeSheetName 相对的插入位置的工作表名称。
	 * @return Sheet对象
	 */
	public Sheet createSheet(String newSheetName,
			SheetInsertType insertType, String relativeSheetName) {
		try {
			// The equality check runs on raw names before encoding; relativeSheetName is passed to
			// setInsertPosition unencoded.
			if (newSheetName == null || newSheetName.length() <= 0) {
				throw new Exception("The parameter newSheetName cannot be empty.");
			}
			if (relativeSheetName == null || relativeSheetName.length() <= 0) {
				throw new Exception("The parameter relativeSheetName cannot be empty.");
			}

			if (newSheetName.equals(relativeSheetName)) {
				throw new Exception("The new sheet name cannot be the same as relativeSheetName.");
			}

			newSheetName = CellRange.encodeUtf8Base64(newSheetName);
			for (int i = this.m_Sheets.size() - 1; i >= 0; i--) {
				Sheet s = (Sheet) this.m_Sheets.get(i);
				// An existing sheet with that name is returned as it is, and insertType and
				// relativeSheetName are ignored.
				if (newSheetName.equals(s.name)) {

					return s;
				}
			}

			Sheet sh = new Sheet(this.m_Doc, newSheetName);
			sh.setInsertPosition(insertType, relativeSheetName);
			this.m_Sheets.add(sh);

			return sh;
		} catch (Exception caught) {
			throw sneakyThrow(caught);
		}
	}

	// 在未声明的情况下抛出受检异常
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
