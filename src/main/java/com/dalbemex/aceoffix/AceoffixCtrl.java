/*
 * Builds the HTML that embeds a browser office-document control in a page, plus a hidden field
 * carrying the control's settings as XML. Setters and the add, bind, open and create methods fill
 * fields or append elements to one DOM document created in the constructor. getHtmlCode then reads
 * a version string from the bundled pluginsetup.exe, writes the remaining settings into that
 * document, serializes and encodes it, and emits the object tag chosen from the User-Agent header.
 * All settings, binds, menu items and open or create calls should therefore happen before
 * getHtmlCode or setTagId is called. Failures are rethrown unchanged through rethrow, so checked
 * exceptions reach the caller undeclared.
 */
package com.dalbemex.aceoffix;

import com.dalbemex.aceoffix.excelwriter.Workbook;
import com.dalbemex.aceoffix.wordwriter.WordDocument;
import com.dalbemex.aceoffix.xafletrt.Server;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Holds one control's configuration for a single request; the instance is tied to the request
 * given to the constructor and is not shared across requests.
 */
public class AceoffixCtrl
{

	/**
	 * Container elements for custom menu items and tool buttons, created on first add and appended
	 * to the root at that moment, so they come before the settings elements that writeSettings
	 * adds later.
	 */
	private Element customMenuItems;
	private Element customToolButtons;
	/**
	 * Source of headers, cookies, URL and servlet context, and the target of the attribute set by
	 * setTagId.
	 */
	private HttpServletRequest request;
	/**
	 * The settings XML whose root element is AceoffixCtrl; setters do not touch it, only
	 * writeSettings and the add, open, create and compare methods append to it.
	 */
	private Document document;
	private boolean visible;
	/**
	 * Overwritten by getHtmlCode with the id used for the emitted object tag.
	 */
	private String tagId;
	/**
	 * Empty until getHtmlCode reads it from the bundled installer, and must be set before
	 * writeSettings so the NewOCXVersion element is written.
	 */
	private String newOcxVersion;

	// 属性值
	private BorderStyleType borderStyle;
	private Color borderColor;
	private ThemeType theme;
	private boolean titlebar;
	private Color titlebarColor;
	private Color titlebarTextColor;
	private boolean menubar;
	private Color menubarColor;
	private Color menubarTextColor;
	private boolean customToolbar;
	private boolean officeToolbars;
	private boolean allowCopy;
	private boolean disableCopyOnly;
	private String caption;
	private String fileTitle;
	private String serverPage;
	private String saveFilePage;
	private String saveDataPage;
	/**
	 * Only values above zero are written; zero or negative means no SaveFileMaxSize element.
	 */
	private int saveFileMaxSize;
	private boolean compressDocument;
	private String httpBasicUserName;
	private String httpBasicPassword;
	/**
	 * Written under the element name TimeSlice, and only when above zero.
	 */
	private int timeSpan;
	private String jsAfterDocumentOpened;
	private String jsAfterDocumentClosed;
	private String jsAfterDocumentSaved;
	private String jsBeforeDocumentClosed;
	private String jsBeforeDocumentSaved;
	private String jsOnWordDataRegionClick;
	private String jsOnExcelCellClick;
	private String customMenuCaption;
	private OfficeVendorType officeVendor;
	private String protectPassword;
	private boolean enableUserProtection;
	private RibbonToolbar ribbonBar;
	private String installationHint;

	/**
	 * Set by the first successful openDocument, createNewDocument or wordCompare; later calls
	 * still validate their input but then return without adding a second open element.
	 */
	private boolean webOpened;
	/**
	 * Markup produced by bind, emitted directly after the hidden settings field; empty means
	 * nothing extra is written.
	 */
	private String bindData;

	/**
	 * 构造函数
	 * 
	 * @param request
	 */
	public AceoffixCtrl(HttpServletRequest request)
	{
		// Each default here is exactly the value writeSettings treats as "unchanged" and omits, so
		// keeping the two in step keeps the XML minimal.
		this.request = request;
		this.tagId = "";
		this.borderStyle = BorderStyleType.BorderFlat;
		this.borderColor = null;
		this.theme = ThemeType.Office2010;
		this.titlebar = true;
		this.titlebarColor = null;
		this.titlebarTextColor = null;
		this.menubar = true;
		this.menubarColor = null;
		this.menubarTextColor = null;
		this.customToolbar = true;
		this.officeToolbars = true;
		this.allowCopy = true;
		this.disableCopyOnly = false;
		this.caption = "";
		this.fileTitle = "";
		this.serverPage = "";
		this.saveFilePage = "";
		this.saveDataPage = "";
		this.saveFileMaxSize = 0;
		this.compressDocument = false;
		this.httpBasicUserName = "";
		this.httpBasicPassword = "";
		this.timeSpan = 0;
		this.jsAfterDocumentOpened = "";
		this.jsAfterDocumentClosed = "";
		this.jsAfterDocumentSaved = "";
		this.jsBeforeDocumentClosed = "";
		this.jsBeforeDocumentSaved = "";
		this.jsOnWordDataRegionClick = "";
		this.jsOnExcelCellClick = "";
		this.customMenuItems = null;
		this.customToolButtons = null;
		this.customMenuCaption = "";
		this.officeVendor = OfficeVendorType.MSOffice;
		this.protectPassword = "";
		this.visible = true;
		this.newOcxVersion = "";
		this.enableUserProtection = false;
		this.ribbonBar = null;
		this.installationHint = "";
		this.webOpened = false;
		this.bindData = "";

		// 创建XML文档
		try
		{
			// A fixed root-only document; every later element is appended under AceoffixCtrl.
			String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><AceoffixCtrl></AceoffixCtrl>";
			ByteArrayInputStream bais = new ByteArrayInputStream(text.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 解决XXE漏洞
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// If parsing fails the exception is swallowed and document stays null, so any later
			// method that touches the document will fail.
			this.document = builder.parse(bais);
		}
		catch (Exception ex)
		{
			// 创建失败时文档保持为null
		}

	}

	/**
	 * 获取新控件的版本号
	 * 
	 * @param ins 文件流
	 * @return 以逗号分隔的版本号，未找到时为空字符串
	 * @throws IOException
	 */
	private static String readOcxVersion(InputStream ins) throws IOException
	{
		// Scans only the last few kilobytes of the stream for a fixed 30-byte marker, collects the
		// bytes after it up to the first byte equal to end[0], and returns them with dots turned
		// into commas; empty string when the marker is not found.
		String version = "";
		byte[] marker = { 'V', 0, 'e', 0, 'r', 0, 's', 0, 'i', 0, 'o', 0, 'n', 0, ':', 0, 32, 0, 'B', 0, 'u', 0, 'i', 0, 'l', 0, 'd', 0, 32, 0 };
		byte[] end = { (byte) 0xA1, 32, (byte) 0x80, 30 };
		boolean versionFound = false;
		// Positions the stream near its tail, for example with 250000 bytes available it skips
		// 244000 and then reads at most 5990 of the remaining 6000.
		int available = ins.available();
		ins.skip(available - 6000);
		byte[] bytes = new byte[6000];
		int readlen = ins.read(bytes, 0, 5990);
		for (int i = 0; i < readlen; i++)
		{
			// k counts consecutive marker bytes matched from position i; i advances with k, so a
			// failed partial match resumes scanning from where it stopped, not from the match
			// start.
			int k = 0;
			// 匹配到前29个字节后，读取直到结束标记的版本号
			while (bytes[i] == marker[k])
			{
				k++;
				i++;
				// A match is accepted after 29 bytes, so the final marker byte is not compared and
				// i already points to the first version byte.
				if (k != 29)
					continue;
				String found = "";
				// Bytes with value 32 or 0 are dropped, so a two-byte-per-character text such as 4
				// 0 . 0 1 0 yields the plain string "4.1".
				for (; bytes[i] != end[0]; i++)
				{
					if (bytes[i] != 32 && bytes[i] != 0)
						found = found + (char) bytes[i];
				}
				version = found;
				versionFound = true;
				break;
			}
			if (versionFound)
				break;
		}

		return version.replace(".", ",");
	}

	/**
	 * 设置标签的ID，并且在当前请求对象内设置变量。
	 * 
	 * @param tagId
	 */
	public void setTagId(String tagId)
	{
		// Stores the full embed markup as request attribute "ACE_" plus the id, e.g. tag id Ctrl1
		// gives attribute ACE_Ctrl1, so a view can print it later; all configuration must be done
		// before this call.
		request.setAttribute("ACE_" + tagId, getHtmlCode(tagId));
	}

	/**
	 * 获取嵌入的HTML标签代码
	 * 
	 * @param tagId 标签ID
	 * @return 嵌入的HTML代码
	 * @throws Exception
	 */
	public String getHtmlCode(String tagId)
	{
		try
		{
			// Requires setServerPage first; otherwise the exception is thrown before any HTML or
			// XML is produced.
			this.tagId = tagId;
			if (serverPage.equals(""))
			{
				throw new Exception("You must call the setServerPage method before calling this method. ");
			}

			String sRet = "";
			String sVersion;

			String safariPart = "";

			String sUserAgent = request.getHeader("User-Agent");
			ServletContext servletContext = request.getSession().getServletContext();
			// A non-empty context init parameter pluginsetup_downloadurl overrides the default,
			// which is built from the request's scheme, server name, port and context path
			// followed by /pluginsetup.exe.
			String downloadUrl = servletContext.getInitParameter("pluginsetup_downloadurl");
			if ((downloadUrl == null) || (downloadUrl.equals("")))
			{
				downloadUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/pluginsetup.exe";
			}

			// The installer is loaded relative to this class's package; without it no HTML is
			// produced and the exception in the else branch is thrown.
			InputStream ocxInputStream = AceoffixCtrl.class.getResourceAsStream("xafletrt/pluginsetup.exe");

			if (ocxInputStream != null)
			{
				newOcxVersion = readOcxVersion(ocxInputStream);
				ocxInputStream.close();
				// A missing marker still yields a version string, so NewOCXVersion is always
				// written once the installer is found.
				if (newOcxVersion.equals(""))
					newOcxVersion = "0,0,0,0";

				// Settings are written only now, so every setter value in effect at this moment is
				// what the control receives.
				writeSettings(document);
				// 输出
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				XmlSerializer writer = new XmlSerializer(baos);
				writer.write(document);
				String strXml = new String(baos.toByteArray(), StandardCharsets.UTF_8);
				// The serialized settings travel in a hidden field with a fixed name and id,
				// encoded by encodeViewState; bindData follows it immediately.
				sRet = sRet + "<input type=\"hidden\" name=\"__VIEWSTATEOFXCTRL\" id=\"__VIEWSTATEOFXCTRL\" value=\"" + XmlSerializer.encodeViewState(strXml) + "\" />" + bindData + "\r\n\r\n";

				// When the request URL ends in a slash only a red notice is emitted, no object
				// tag, though the hidden field above is still output.
				if (request.getRequestURL().toString().endsWith("/"))
				{
					sRet = sRet + "<div align=center style=\"color:red;\">In order to display Aceoffix, the request URL cannot endwith \"/\". </div>\r\n";
				}
				else
				{
					// 判断浏览器，生成html标签

					String sizeAttributes = "height=\"100%\" width=\"100%\"";
					// An invisible control keeps its object tag but gets zero height and width, so
					// it stays scriptable.
					if (!visible)
					{
						sizeAttributes = "height=\"0\" width=\"0\"";
					}

					// 是否是IE浏览器
					boolean isIE = false;
					// IE is recognised by "MSIE" or "Trident" appearing after the first character
					// of the User-Agent; such browsers get the classid form of the object tag.
					if (request.getHeader("User-Agent").indexOf("MSIE") > 0 || request.getHeader("User-Agent").indexOf("Trident") > 0)
					{
						isIE = true;
					}
					// The default hint links to downloadUrl and is stored in the field, so a
					// second call reuses the first browser's wording; a hint set by
					// setInstallationHint is used as is.
					if (installationHint.equals(""))
					{
						String installLink = "<a href=\"" + downloadUrl + "\" style=\"text-decoration:none;height: 30px;padding-top: 0px;border: 1px solid #AECDE7;border-top: 1px solid #AECDE7;border-left: 1px solid #AECDE7;background-color: #EEEEEE;\">&nbsp;&nbsp;Install Aceoffix Control&nbsp;&nbsp;</a><br />Re-access this page after installation completed. Allow Aceoffix to run if yellow tip appears.";
						if (!isIE)
						{
							installLink = "<a href=\"" + downloadUrl + "\" style=\"text-decoration:none;height: 30px;padding-top: 0px;border: 1px solid #AECDE7;border-top: 1px solid #AECDE7;border-left: 1px solid #AECDE7;background-color: #EEEEEE;\">&nbsp;&nbsp;Install Aceoffix Control&nbsp;&nbsp;</a><br />Re-access this page after installation completed.";
						}
						installationHint = "<div align=center style=\"color:red;font-size:14px;font-family:verdana;\">" + installLink + "</div>";
					}

					if (isIE)
					{
						sRet = sRet + "<object id=\"" + tagId + "\" " + sizeAttributes + " classid=\"clsid:CD1A8721-F80B-4017-8F71-7A2EAC5C3FEF\">" + installationHint + "\r\n";
						sRet = sRet + "<!--Server-Version=" + AceSysInfo.getServerVersion() + " OCX-Version=" + newOcxVersion + "-->";
						sRet = sRet + "</object>\r\n";

					}
					else
					{
						// 是否加载控件
						boolean isLoad = true;

						// 是否是Chrome 42及以上版本
						boolean isChrome = false;
						// Takes the text after "chrome/" up to the first dot as the major version;
						// e.g. "... Chrome/58.0.3029.110 Safari/537.36" gives 58, which is at
						// least 42, so the Chrome rules apply.
						if ((sUserAgent.toLowerCase().indexOf("chrome") > 0) && (Integer.parseInt((sVersion = sUserAgent.substring(sUserAgent.toLowerCase().indexOf("chrome/") + 7)).substring(0, sVersion.indexOf('.'))) >= 42))
						{
							isChrome = true;
						}
						if (isChrome)
						{
							// An Edge User-Agent also contains "chrome", so it is singled out here
							// and gets only a message.
							if (request.getHeader("User-Agent").toLowerCase().indexOf("edge/") > 0)
							{
								isLoad = false;
								sRet = sRet + "<p style='color:#FF0000;'>Failed to load Aceoffix Control.<br/>The current browser is Edge. Recommend using AceoffixLink to load Aceoffix Control.</p>";
							}
							else
							{

								// If "Safari/..." is the final token (no space after it) the
								// browser is taken as plain Chrome 42+ and the control is not
								// loaded; any trailing token lets loading continue.
								safariPart = request.getHeader("User-Agent").substring(request.getHeader("User-Agent").toLowerCase().indexOf("safari/"));
								if (safariPart.indexOf(" ") < 0)
								{
									isLoad = false;
									sRet = sRet + "<p style='color:#FF0000;'>Failed to load Aceoffix Control.<br/>The current browser is Chrome 42 or higher version. Recommend using AceoffixLink to load Aceoffix Control.</p>";
								}
							}
						}

						// 是否是火狐52及以上版本
						boolean isFireFox = false;
						// Same major-version parse for Firefox, e.g. "Firefox/60.0" gives 60; 52
						// or higher blocks loading.
						sUserAgent = request.getHeader("User-Agent");
						if ((sUserAgent.toLowerCase().indexOf("firefox") > 0) && (Integer.parseInt((sVersion = sUserAgent.substring(sUserAgent.toLowerCase().indexOf("firefox/") + 8)).substring(0, sVersion.indexOf('.'))) >= 52))
						{
							isFireFox = true;
						}
						if (isFireFox)
						{
							isLoad = false;
							sRet = sRet + "<p style='color:#FF0000;'>Failed to load Aceoffix Control.<br/>The current browser is Firefox 52 or higher version. Recommend using AceoffixLink to load Aceoffix Control.</p>";
						}

						// Only browsers not blocked above get the plugin-type object tag, with the
						// same hint and version comment as the IE form.
						if (isLoad)
						{
							sRet = sRet + "<object id=\"" + tagId + "\" " + sizeAttributes + " type=\"application/x-aceoffix-plugin\" clsid=\"{CD1A8721-F80B-4017-8F71-7A2EAC5C3FEF}\">" + installationHint + "\r\n";
							sRet = sRet + "<!--Server-Version=" + AceSysInfo.getServerVersion() + " OCX-Version=" + newOcxVersion + "-->";
							sRet = sRet + "</object>\r\n";
						}

					}
				}
			}
			else
			{
				throw new Exception("Aceoffix cannot run without the file \"pluginsetup.exe\". Please ensure the aceoffix jar is not damaged.");
			}
			// A non-breaking space always ends the returned markup, including the trailing-slash
			// case.
			sRet = sRet + "&nbsp;";
			return sRet;
		}
		catch (Throwable ex)
		{
			// Any failure, checked or not, leaves the method unchanged through rethrow.
			throw rethrow(ex);
		}
	}

	/**
	 * 设置控件边框的样式
	 * 
	 * @param style 控件样式
	 */
	public void setBorderStyle(BorderStyleType style)
	{
		this.borderStyle = style;
	}

	/**
	 * 设置控件边框颜色
	 * 
	 * @param color
	 */
	public void setBorderColor(Color color)
	{
		this.borderColor = color;
	}

	/**
	 * 设置主题风格
	 * 
	 * @param theme
	 */
	public void setTheme(ThemeType theme)
	{
		this.theme = theme;
	}

	/**
	 * 设置是否显示“控件标题栏” true:显示 false:隐藏
	 * 
	 * @param isShow
	 */
	public void setTitlebar(boolean isShow)
	{
		this.titlebar = isShow;
	}

	/**
	 * 设置标题栏颜色。
	 * 
	 * @param color
	 */
	public void setTitlebarColor(Color color)
	{
		this.titlebarColor = color;
	}

	/**
	 * 设置标题栏字体颜色。
	 * 
	 * @param color
	 */
	public void setTitlebarTextColor(Color color)
	{
		this.titlebarTextColor = color;
	}

	/**
	 * 设置是否显示菜单栏。
	 * 
	 * @param isShow
	 */
	public void setMenubar(boolean isShow)
	{
		this.menubar = isShow;
	}

	/**
	 * 设置菜单栏颜色。
	 * 
	 * @param color
	 */
	public void setMenubarColor(Color color)
	{
		this.menubarColor = color;
	}

	/**
	 * 设置菜单栏字体颜色。
	 * 
	 * @param color
	 */
	public void setMenubarTextColor(Color color)
	{
		this.menubarTextColor = color;
	}

	/**
	 * 设置是否显示自定义工具栏。
	 * 
	 * @param isShow
	 */
	public void setCustomToolbar(boolean isShow)
	{
		this.customToolbar = isShow;
	}

	/**
	 * 设置是否显示Office系统自带的工具栏。
	 * 
	 * @param isShow
	 */
	public void setOfficeToolbars(boolean isShow)
	{
		this.officeToolbars = isShow;
	}

	/**
	 * 设置页面上显示的控件标题文本框内容。
	 * 
	 * @param caption
	 */
	public void setCaption(String caption)
	{
		this.caption = caption;
	}

	/**
	 * 设置否允许在Word和Excel中选中内容并复制。
	 * 
	 * @param isAllow
	 */
	public void setAllowCopy(boolean isAllow)
	{
		this.allowCopy = isAllow;
	}

	/**
	 * 设置是否只禁用复制。
	 * 
	 * @param disable 默认为false
	 */
	public void setDisableCopyOnly(boolean disable)
	{
		this.disableCopyOnly = disable;
	}

	/**
	 * 设置文件标题。
	 * 
	 * @param filetitle
	 */
	public void setFileTitle(String filetitle)
	{
		this.fileTitle = filetitle;
	}

	/**
	 * 设置服务端网页地址，打开或创建文档前必须设置。
	 * 
	 * @param serverpage
	 */
	public void setServerPage(String serverpage)
	{
		this.serverPage = serverpage;
	}

	/**
	 * 设置保存文件时的服务端页面。
	 * 
	 * @param savefilePage
	 */
	public void setSaveFilePage(String savefilePage)
	{
		this.saveFilePage = savefilePage;
	}

	/**
	 * 设置保存表单数据时的服务端页面。
	 * 
	 * @param saveDataPage
	 */
	public void setSaveDataPage(String saveDataPage)
	{
		this.saveDataPage = saveDataPage;
	}

	/**
	 * 限制上传文件的大小。
	 * 
	 * @param size
	 */
	public void setSaveFileMaxSize(int size)
	{
		this.saveFileMaxSize = size;
	}

	/**
	 * 是否对保存和读取文档的数据启用压缩。
	 * 
	 * @param compress
	 */
	public void setCompressDocument(boolean compress)
	{
		this.compressDocument = compress;
	}

	/**
	 * 设置客户端HTTP Basic Authentication认证的用户名。
	 * 
	 * @param username
	 */
	public void setHTTPBasic_UserName(String username)
	{
		this.httpBasicUserName = username;
	}

	/**
	 * 设置客户端HTTP Basic Authentication认证的密码。
	 * 
	 * @param password
	 */
	public void setHTTPBasic_Password(String password)
	{
		this.httpBasicPassword = password;
	}

	/**
	 * 设置时间间隔。
	 * 
	 * @param timespan
	 */
	public void setTimeSpan(int timespan)
	{
		this.timeSpan = timespan;
	}

	/**
	 * 设置 文档打开后 执行的JS函数对象名称。
	 * 
	 * @param jsfunction
	 */
	public void setJsFunction_AfterDocumentOpened(String jsfunction)
	{
		this.jsAfterDocumentOpened = jsfunction;
	}

	/**
	 * 设置 文档关闭后 执行的JS函数对象名称。
	 * 
	 * @param jsfunction
	 */
	public void setJsFunction_AfterDocumentClosed(String jsfunction)
	{
		this.jsAfterDocumentClosed = jsfunction;
	}

	/**
	 * 设置 文档保存后 执行的JS函数对象名称。
	 * 
	 * @param jsfunction
	 */
	public void setJsFunction_AfterDocumentSaved(String jsfunction)
	{
		this.jsAfterDocumentSaved = jsfunction;
	}

	/**
	 * 设置 文档关闭前 执行的JS函数对象名称。
	 * 
	 * @param jsfunction
	 */
	public void setJsFunction_BeforeDocumentClosed(String jsfunction)
	{
		this.jsBeforeDocumentClosed = jsfunction;
	}

	/**
	 * 设置 文档保存前 执行的JS函数对象名称。
	 * 
	 * @param jsfunction
	 */
	public void setJsFunction_BeforeDocumentSaved(String jsfunction)
	{
		this.jsBeforeDocumentSaved = jsfunction;
	}

	/**
	 * 设置 Word文档中点击数据区域时的JS函数对象名称。
	 * 
	 * @param jsfunction
	 */
	public void setJsFunction_OnWordDataRegionClick(String jsfunction)
	{
		this.jsOnWordDataRegionClick = jsfunction;
	}

	/**
	 * 设置 Excel中点击单元格时的JS函数对象名称。
	 * 
	 * @param jsfunction
	 */
	public void setJsFunction_OnExcelCellClick(String jsfunction)
	{
		this.jsOnExcelCellClick = jsfunction;
	}

	/**
	 * 设置自定义菜单的标题。
	 * 
	 * @param caption
	 */
	public void setCustomMenuCaption(String caption)
	{
		this.customMenuCaption = caption;
	}

	/**
	 * 设置是否启用保护文档用户的功能。默认为false。
	 * 
	 * @param enable
	 */
	public void setEnableUserProtection(boolean enable)
	{
		this.enableUserProtection = enable;
	}

	/**
	 * 设置保护密码。默认为空，说明不设密码。
	 * 
	 * @param password
	 */
	public void setProtectPassword(String password)
	{
		this.protectPassword = password;
	}

	/**
	 * 设置控件是否可见。默认值true。当该属性设置为false时，控件的高度和宽度为0。
	 * 
	 * @param visible
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * 获取控件中的RibbonBar功能区对象。该属性值为只读属性。
	 * 
	 * @return RibbonBar功能区对象
	 */
	public RibbonToolbar getRibbonBar()
	{
		// Created on first request and kept, and its existence alone makes writeSettings emit
		// RibbonEncodeXML, even if nothing was configured on it.
		if (ribbonBar == null)
		{
			ribbonBar = new RibbonToolbar();
		}
		return ribbonBar;
	}

	/**
	 * 设置嵌入HTML网页中显示的控件在未安装时显示的内容。
	 * 
	 * @param content HTML代码
	 */
	public void setInstallationHint(String content)
	{
		this.installationHint = content;
	}

	/**
	 * 转换颜色
	 * 
	 * @param color
	 * @return 颜色值
	 */
	private static int toRgb(Color color)
	{
		int red = color.getRed();
		int green = color.getGreen();
		int blue = color.getBlue();

		// Packs channels as red in the low byte, then green, then blue; e.g. Color(255,128,0)
		// gives 255 + 32768 + 0 = 33023, and Color(0,0,255) gives 16711680.
		return red + 256 * green + 65536 * blue;
	}

	/**
	 * 写入数据
	 * 
	 * @param document
	 */
	private void writeSettings(Document document)
	{
		// 根节点
		Element rootElement = document.getDocumentElement();
		// Appends one child element per setting that differs from its constructor default, in a
		// fixed order, then the request cookies; booleans are written as "0" or "1" and colors
		// through toRgb.
		Element element;

		// 边框
		if (borderStyle != BorderStyleType.BorderFlat)
		{
			// The enum's ordinal is sent, so reordering BorderStyleType constants changes what the
			// control receives.
			element = document.createElement("BorderStyle");
			element.appendChild(document.createTextNode(String.valueOf(borderStyle.ordinal())));
			rootElement.appendChild(element);
		}

		// 边框颜色
		if (borderColor != null)
		{
			element = document.createElement("BorderColor");
			element.appendChild(document.createTextNode(String.valueOf(toRgb(borderColor))));
			rootElement.appendChild(element);
		}

		// 主题
		if (theme != ThemeType.Office2010)
		{
			// Office2007 maps to "1" and CustomStyle to "0"; Office2010 is the default and is
			// skipped by the guard above.
			String themeCode = "2";
			switch (theme)
			{
				case Office2010:
				{
					themeCode = "2";
					break;
				}
				case Office2007:
				{
					themeCode = "1";
					break;
				}
				case CustomStyle:
				{
					themeCode = "0";
					break;
				}
			}
			element = document.createElement("Theme");
			element.appendChild(document.createTextNode(themeCode));
			rootElement.appendChild(element);
		}

		// 标题栏
		if (!titlebar)
		{
			element = document.createElement("Titlebar");
			element.appendChild(document.createTextNode("0"));
			rootElement.appendChild(element);
		}

		// 标题栏颜色
		if (titlebarColor != null)
		{
			element = document.createElement("TitlebarColor");
			element.appendChild(document.createTextNode(String.valueOf(toRgb(titlebarColor))));
			rootElement.appendChild(element);
		}

		// 标题栏字体颜色
		if (titlebarTextColor != null)
		{
			element = document.createElement("TitlebarTextColor");
			element.appendChild(document.createTextNode(String.valueOf(toRgb(titlebarTextColor))));
			rootElement.appendChild(element);
		}

		// 菜单栏
		if (!menubar)
		{
			element = document.createElement("Menubar");
			element.appendChild(document.createTextNode("0"));
			rootElement.appendChild(element);
		}

		// 菜单栏颜色
		if (menubarColor != null)
		{
			element = document.createElement("MenubarColor");
			element.appendChild(document.createTextNode(String.valueOf(toRgb(menubarColor))));
			rootElement.appendChild(element);
		}

		// 菜单栏字体颜色
		if (menubarTextColor != null)
		{
			element = document.createElement("MenubarTextColor");
			element.appendChild(document.createTextNode(String.valueOf(toRgb(menubarTextColor))));
			rootElement.appendChild(element);
		}

		// 自定义工具栏
		if (!customToolbar)
		{
			element = document.createElement("CustomToolbar");
			element.appendChild(document.createTextNode("0"));
			rootElement.appendChild(element);
		}

		// office工具栏
		if (!officeToolbars)
		{
			element = document.createElement("OfficeToolbars");
			element.appendChild(document.createTextNode("0"));
			rootElement.appendChild(element);
		}

		// 复制
		if (!this.allowCopy)
		{
			element = document.createElement("AllowCopy");
			element.appendChild(document.createTextNode("0"));
			rootElement.appendChild(element);
		}

		// 禁止复制
		if (disableCopyOnly)
		{
			element = document.createElement("DisableCopyOnly");
			element.appendChild(document.createTextNode("1"));
			rootElement.appendChild(element);
		}

		// 标题
		if (!caption.equals(""))
		{
			element = document.createElement("Caption");
			// Caption, file title and custom menu caption are Base64-encoded before insertion,
			// while page URLs, credentials, JS function names and the protect password are written
			// as plain text.
			element.appendChild(document.createTextNode(XmlSerializer.encodeBase64(caption)));
			rootElement.appendChild(element);
		}
		// 文件标签
		if (!fileTitle.equals(""))
		{
			element = document.createElement("FileTitle");

			element.appendChild(document.createTextNode(XmlSerializer.encodeBase64(fileTitle)));
			rootElement.appendChild(element);
		}

		// 服务页
		if (!serverPage.equals(""))
		{
			element = document.createElement("ServerPage");
			element.appendChild(document.createTextNode(serverPage));
			rootElement.appendChild(element);
		}
		// 保存文件页
		if (!saveFilePage.equals(""))
		{
			element = document.createElement("SaveFilePage");
			element.appendChild(document.createTextNode(saveFilePage));
			rootElement.appendChild(element);
		}
		// 保存数据页
		if (!saveDataPage.equals(""))
		{
			element = document.createElement("SaveDataPage");
			element.appendChild(document.createTextNode(saveDataPage));
			rootElement.appendChild(element);
		}
		// 保存文件的最大尺寸
		if (this.saveFileMaxSize > 0)
		{
			element = document.createElement("SaveFileMaxSize");
			element.appendChild(document.createTextNode(String.valueOf(saveFileMaxSize)));
			rootElement.appendChild(element);
		}

		// 压缩文档
		if (compressDocument)
		{
			element = document.createElement("CompressDocument");
			element.appendChild(document.createTextNode("1"));
			rootElement.appendChild(element);
		}

		// 用户名
		if (!httpBasicUserName.equals(""))
		{
			element = document.createElement("HTTPBasic_UserName");
			element.appendChild(document.createTextNode(httpBasicUserName));
			rootElement.appendChild(element);
		}
		// 密码
		if (!httpBasicPassword.equals(""))
		{
			element = document.createElement("HTTPBasic_Password");
			element.appendChild(document.createTextNode(httpBasicPassword));
			rootElement.appendChild(element);
		}

		// 间隔
		if (timeSpan > 0)
		{
			element = document.createElement("TimeSlice");
			element.appendChild(document.createTextNode(String.valueOf(timeSpan)));
			rootElement.appendChild(element);
		}
		// 文档打开后
		if (!jsAfterDocumentOpened.equals(""))
		{
			element = document.createElement("JsFunction_AfterDocumentOpened");
			element.appendChild(document.createTextNode(jsAfterDocumentOpened));
			rootElement.appendChild(element);
		}
		// 文档关闭后
		if (!jsAfterDocumentClosed.equals(""))
		{
			element = document.createElement("JsFunction_AfterDocumentClosed");
			element.appendChild(document.createTextNode(jsAfterDocumentClosed));
			rootElement.appendChild(element);
		}
		// 文档保存后
		if (!jsAfterDocumentSaved.equals(""))
		{
			element = document.createElement("JsFunction_AfterDocumentSaved");
			element.appendChild(document.createTextNode(jsAfterDocumentSaved));
			rootElement.appendChild(element);
		}
		// 文档关闭前
		if (!jsBeforeDocumentClosed.equals(""))
		{
			element = document.createElement("JsFunction_BeforeDocumentClosed");
			element.appendChild(document.createTextNode(jsBeforeDocumentClosed));
			rootElement.appendChild(element);
		}
		// 文档保存前
		if (!jsBeforeDocumentSaved.equals(""))
		{
			element = document.createElement("JsFunction_BeforeDocumentSaved");
			element.appendChild(document.createTextNode(jsBeforeDocumentSaved));
			rootElement.appendChild(element);
		}

		// Word数据区域点击
		if (!jsOnWordDataRegionClick.equals(""))
		{
			element = document.createElement("JsFunction_OnWordDataRegionClick");
			element.appendChild(document.createTextNode(jsOnWordDataRegionClick));
			rootElement.appendChild(element);
		}

		// excel单元格点击
		if (!jsOnExcelCellClick.equals(""))
		{
			element = document.createElement("JsFunction_OnExcelCellClick");
			element.appendChild(document.createTextNode(jsOnExcelCellClick));
			rootElement.appendChild(element);
		}

		// 自定义菜单
		if (!customMenuCaption.equals(""))
		{
			element = document.createElement("CustomMenuCaption");
			element.appendChild(document.createTextNode(XmlSerializer.encodeBase64(customMenuCaption)));
			rootElement.appendChild(element);
		}

		// 密码
		if (!protectPassword.equals(""))
		{
			element = document.createElement("ProtectPassword");
			element.appendChild(document.createTextNode(protectPassword));
			rootElement.appendChild(element);
		}

		// 供应商
		if (officeVendor != OfficeVendorType.MSOffice)
		{
			element = document.createElement("OfficeVendor");
			// Like BorderStyle, the vendor is sent as its ordinal and only when it is not
			// MSOffice.
			element.appendChild(document.createTextNode(String.valueOf(officeVendor.ordinal())));
			rootElement.appendChild(element);
		}

		// ocx控件的新版本
		if (!newOcxVersion.equals(""))
		{
			element = document.createElement("NewOCXVersion");
			element.appendChild(document.createTextNode(newOcxVersion));
			rootElement.appendChild(element);
		}
		// 用户保护
		if (this.enableUserProtection)
		{
			element = document.createElement("EnableUserProtection");
			element.appendChild(document.createTextNode("1"));
			rootElement.appendChild(element);
		}

		// ribbonbar
		if (ribbonBar != null)
		{
			// The ribbon supplies its own already-encoded XML string, stored as a text node.
			element = document.createElement("RibbonEncodeXML");
			element.appendChild(document.createTextNode(ribbonBar.getEncodeXML()));
			rootElement.appendChild(element);
		}
		
		// 把请求中的Cookie传给控件
		if  (request!=null)
		{
			// Every request cookie is joined as name=value; e.g. JSESSIONID=abc and lang=en give
			// "JSESSIONID=abc;lang=en;"; no element is written when there are no cookies.
			Cookie[] cookies = request.getCookies();
			if (cookies!=null)
			{
				
				String cookieString ="";
				for (int i = 0; i < cookies.length; i++)
				{
					Cookie cookie = cookies[i];
					cookieString+=cookie.getName()+"="+cookie.getValue()+";";
				}
				if (!cookieString.equals(""))
				{
					// The joined string is Base64-encoded and prefixed with $UTF8$ before going
					// into CookiesHttpOnly.
					cookieString = "$UTF8$"+XmlSerializer.encodeBase64(cookieString);
					element = document.createElement("CookiesHttpOnly");
					element.appendChild(document.createTextNode(cookieString));
					rootElement.appendChild(element);					
					
				}

			}
		}

	}

	/**
	 * 自定义菜单，当菜单项被点击时调用指定的JS函数。
	 * 
	 * @param caption 菜单项标签
	 * @param jsfunction 响应菜单项点击时触发的JS函数。
	 * @param enabled 菜单项是否可用
	 */
	public void addCustomMenuItem(String caption, String jsfunction, boolean enabled)
	{

		// 是否为第一次创建
		if (customMenuItems == null)
		{
			// The container is made once per instance; repeated calls add more MenuItem children
			// to the same element in call order.
			customMenuItems = document.createElement("CustomMenuItems");
			document.getDocumentElement().appendChild(customMenuItems);
		}

		Element element = document.createElement("MenuItem");
		// Caption is Base64-encoded, the function name is kept as given (a null becomes "null"),
		// and Enabled is "1" or "0".
		element.setAttribute("Caption", XmlSerializer.encodeBase64(caption));
		element.setAttribute("JsFunction", String.valueOf(jsfunction));
		element.setAttribute("Enabled", enabled ? "1" : "0");

		customMenuItems.appendChild(element);
	}

	/**
	 * 自定义工具条按钮和图标。
	 * 
	 * @param caption 按钮标签
	 * @param jsfunction 响应按钮点击时触发的JS函数。
	 * @param iconIndex 按钮图标索引
	 */
	public void addCustomToolButton(String caption, String jsfunction, int iconIndex)
	{

		// 是否为第一次创建
		if (customToolButtons == null)
		{
			// Same lazy container pattern as the menu items, independent of it.
			customToolButtons = document.createElement("CustomToolButtons");
			document.getDocumentElement().appendChild(customToolButtons);
		}

		Element element = document.createElement("ButtonItem");
		element.setAttribute("Caption", XmlSerializer.encodeBase64(caption));
		element.setAttribute("JsFunction", String.valueOf(jsfunction));
		// The icon index is written as its decimal string with no range check.
		element.setAttribute("IconIndex", String.valueOf(iconIndex));

		customToolButtons.appendChild(element);
	}

	/**
	 * 绑定Workbook、WordDocument、WordResponse对象
	 * 
	 * @param obj
	 * @throws Exception
	 */
	public void bind(Object obj)
	{
		try
		{
			// Types are matched by exact class name, so a subclass of a supported type falls into
			// the unsupported branch and throws.
			if (obj.getClass().getName().equals("com.dalbemex.aceoffix.excelwriter.Workbook"))
			{
				// Workbook and WordDocument are rendered with the same fixed argument string; the
				// result replaces any earlier bindData, so only the last bind call counts.
				bindData = ((Workbook) obj).toString("3D44AFF7A708");
			}
			else if (obj.getClass().getName().equals("com.dalbemex.aceoffix.wordwriter.WordDocument"))
			{
				bindData = ((WordDocument) obj).toString("3D44AFF7A708");

			}
			else if (obj.getClass().getName().equals("com.dalbemex.aceoffix.WordResponse"))
			{
				// A WordResponse contributes its fillData output instead.
				bindData = ((WordResponse) obj).fillData();
			}
			else
			{
				throw new Exception("bind method does not support  \"" + obj.getClass().getName() + "\" type.");
			}
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}

	}

	/**
	 * 根据不同的初始打开模式打开Word、Excel或PowerPoint文档，可以打开硬盘文件和外网文件。
	 * 
	 * @param documentUrl 文档的URL地址或服务器磁盘路径
	 * @param openMode 指定打开Word、Excel或PowerPoint文档时的工作模式类型。
	 * @param userName 用户名
	 * @throws Exception
	 */
	public void openDocument(String documentUrl, OpenModeType openMode, String userName)
	{
		try
		{

			// Null and empty URLs are rejected before the server page check.
			if (documentUrl == null || (documentUrl.equals("")))
			{
				throw new Exception("documentURL cannot be empty.");
			}

			if (serverPage.equals(""))
			{
				throw new Exception("You must call the setServerPage method. ");
			}

			boolean isUrlAddress = true;
			int iPos = documentUrl.indexOf(":\\");
			if (iPos < 0)
				iPos = documentUrl.indexOf("file://");

			// --------------------------------------------------------------------------------------判断文件可用性
			if (iPos >= 0)
			{
				isUrlAddress = false;
				String sRealFileName = documentUrl;
				iPos = documentUrl.indexOf("file://");
				if (iPos >= 0)
					sRealFileName = sRealFileName.substring(7);

				File serverFile = new File(sRealFileName);
				if (!serverFile.exists())
				{
					throw new Exception("The file \"" + sRealFileName + "\" on the server disk does not exist.");
				}

				String sExt = XmlSerializer.getExtension(sRealFileName);
				sExt = sExt.toLowerCase();
				// Disk files must have one of these extensions, compared in lower case; others
				// throw before anything is added.
				if (!(sExt.equals(".doc") || sExt.equals(".docx") || sExt.equals(".docm") || sExt.equals(".rtf") || sExt.equals(".wps") || sExt.equals(".xls") || sExt.equals(".xlsx") || sExt.equals(".xlsm") || sExt.equals(".et") || sExt.equals(".ppt") || sExt.equals(".pptx") || sExt.equals(".xml") || sExt.equals(".vsd")|| sExt.equals(".mpp")))
				{
					throw new Exception("The file name extension of \"" + sRealFileName + "\" cannot be supported.");
				}
			}


			// --------------------------------------------------------------------------------------初始打开模式的正确性验证
			if (documentUrl.toLowerCase().endsWith(".doc") || (documentUrl.toLowerCase().endsWith(".docx")) || (documentUrl.toLowerCase().endsWith(".docm")) || (documentUrl.toLowerCase().endsWith(".rtf")) || (documentUrl.toLowerCase().endsWith(".wps")))
			{
				// The open mode must belong to the family implied by the URL's ending, e.g. a
				// ".xlsx" URL accepts only xlsNormalEdit, xlsReadOnly or xlsSubmitForm; endings
				// outside these groups, such as ".xml", skip this check.
				if (!((openMode == OpenModeType.docFinalizeDraft) || (openMode == OpenModeType.docForcedRevision) || (openMode == OpenModeType.docNormalEdit) || (openMode == OpenModeType.docReadOnly) || (openMode == OpenModeType.docSubmitForm)))
				{
					throw new Exception("Make sure that the OpenMode is consistent with the file type of the document \"" + documentUrl + "\".");
				}
			}
			else if (documentUrl.toLowerCase().endsWith(".xls") || (documentUrl.toLowerCase().endsWith(".xlsx")) || (documentUrl.toLowerCase().endsWith(".xlsm")) || (documentUrl.toLowerCase().endsWith(".et")))
			{
				if (!((openMode == OpenModeType.xlsNormalEdit) || (openMode == OpenModeType.xlsReadOnly) || (openMode == OpenModeType.xlsSubmitForm)))
				{
					throw new Exception("Make sure that the OpenMode is consistent with the file type of the document \"" + documentUrl + "\".");
				}
			}
			else if (documentUrl.toLowerCase().endsWith(".ppt") || (documentUrl.toLowerCase().endsWith(".pptx")))
			{
				if (!((openMode == OpenModeType.pptNormalEdit) || (openMode == OpenModeType.pptReadOnly)))
				{
					throw new Exception("Make sure that the OpenMode is consistent with the file type of the document \"" + documentUrl + "\".");
				}
			}
			else if (documentUrl.toLowerCase().endsWith(".vsd"))
			{
				if (openMode != OpenModeType.vsdNormalEdit)
				{
					throw new Exception("Make sure that the OpenMode is consistent with the file type of the document \"" + documentUrl + "\".");
				}
			}
			else if (documentUrl.toLowerCase().endsWith(".mpp"))
			{
				if (openMode != OpenModeType.mppNormalEdit)
				{
					throw new Exception("Make sure that the OpenMode is consistent with the file type of the document \"" + documentUrl + "\".");
				}
			}

			// Validation has already run, so a second call with bad input still throws, while a
			// second valid call does nothing.
			if (webOpened)
				return;


			Element webElement = document.createElement("WebOpen");

			// 网络地址直接使用，硬盘文件通过服务页读取
			if (isUrlAddress)
			{
				webElement.setAttribute("FileName", documentUrl);
			}
			else
			{
				String sRealFileName = documentUrl;
				String sFileName;
				iPos = documentUrl.indexOf("file://");
				if (iPos >= 0)
				{
					sRealFileName = sRealFileName.substring(7);
					sFileName = sRealFileName.substring(sRealFileName.lastIndexOf("/") + 1);
				}
				else
				{
					sFileName = documentUrl.substring(documentUrl.lastIndexOf("\\") + 1);
				}

				String sUrlParam = "file=" + sRealFileName + "&contenttype=application/octet-stream&filename=" + sFileName;
				// The real path is recorded in Server.openedDiskFiles, a set or list shared
				// through that class, before the URL is built.
				Server.openedDiskFiles.add(sRealFileName);

				sUrlParam = XmlSerializer.encodeViewState(sUrlParam);
				// The encoded value's "+", "/" and "=" are swapped for "-A", "-S" and "-X" so it
				// can sit in a query string; e.g. "ab+/=" becomes "ab-A-S-X".
				sUrlParam = sUrlParam.replace("+", "-A");
				sUrlParam = sUrlParam.replace("/", "-S");
				sUrlParam = sUrlParam.replace("=", "-X");

				webElement.setAttribute("FileName", serverPage + "?aop=opendiskdoc&id=" + sUrlParam);
			}

			// The mode is sent as its string form, and the user name is Base64-encoded.
			webElement.setAttribute("OpenMode", String.valueOf(openMode));
			webElement.setAttribute("UserName", XmlSerializer.encodeBase64(userName));

			document.getDocumentElement().appendChild(webElement);
			webOpened = true;
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}

	/**
	 * 创建Word、Excel或PowerPoint文档。
	 * 
	 * @param userName 用户名
	 * @param doctype 文档版本类型
	 * @throws Exception
	 */
	public void createNewDocument(String userName, DocumentVersion doctype)
	{
		try
		{
			if (serverPage.equals(""))
			{
				throw new Exception("You must call the setServerPage method. ");
			}
			if (webOpened)
				return;

			Element webElement = document.createElement("WebOpen");
			// These starting values match the Word2003 case, so they apply if doctype matches no
			// case.
			String sFileName = "file001.w03", sFriendlyName = "newword.doc", sContentType = "application/msword";
			OpenModeType openMode = OpenModeType.docNormalEdit;

			switch (doctype)
			{
				case Word2003:
				{
					sFileName = "file001.w03";
					sFriendlyName = "newword.doc";
					sContentType = "application/msword";
					openMode = OpenModeType.docNormalEdit;
					break;
				}
				case Excel2003:
				{
					sFileName = "file002.e03";
					sFriendlyName = "newexcel.xls";
					sContentType = "application/x-excel";
					openMode = OpenModeType.xlsNormalEdit;
					break;
				}
				case PowerPoint2003:
				{
					sFileName = "file003.p03";
					sFriendlyName = "newppt.ppt";
					sContentType = "application/ms-powerpoint";
					openMode = OpenModeType.pptNormalEdit;
					break;
				}
				case Word2007:
				{
					sFileName = "file001.w07";
					sFriendlyName = "newword.docx";
					sContentType = "application/msword";
					openMode = OpenModeType.docNormalEdit;
					break;
				}
				case Excel2007:
				{
					sFileName = "file002.e07";
					sFriendlyName = "newexcel.xlsx";
					sContentType = "application/x-excel";
					openMode = OpenModeType.xlsNormalEdit;
					break;
				}
				case PowerPoint2007:
				{
					sFileName = "file003.p07";
					sFriendlyName = "newppt.pptx";
					sContentType = "application/ms-powerpoint";
					openMode = OpenModeType.pptNormalEdit;
					break;
				}

			}

			// The server page receives a fixed template token, the content type and a friendly
			// file name, encoded the same way as disk files but with aop=createnewdoc.
			String sUrlParam = "file=" + sFileName + "&contenttype=" + sContentType + "&filename=" + sFriendlyName;

			sUrlParam = XmlSerializer.encodeViewState(sUrlParam);
			sUrlParam = sUrlParam.replace("+", "-A");
			sUrlParam = sUrlParam.replace("/", "-S");
			sUrlParam = sUrlParam.replace("=", "-X");

			webElement.setAttribute("FileName", serverPage + "?aop=createnewdoc&id=" + sUrlParam);


			webElement.setAttribute("OpenMode", String.valueOf(openMode));
			webElement.setAttribute("UserName", XmlSerializer.encodeBase64(userName));

			document.getDocumentElement().appendChild(webElement);
			webOpened = true;
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}

	}

	/**
	 * Word文档比较功能（双文档比较）。
	 * 
	 * @param documentUrl1 Word文档地址
	 * @param documentUrl2 Word文档地址2
	 * @param openMode 打开模式，只能是docFinalizeDraft或docReadOnly。
	 * @param userName 用户名
	 * @throws Exception
	 */
	public void wordCompare(String documentUrl1, String documentUrl2, OpenModeType openMode, String userName)
	{
		try
		{
			if (documentUrl1 == null || (documentUrl1.equals("")))
			{
				throw new Exception("documentURL cannot be empty.");
			}

			if (documentUrl2 == null || (documentUrl2.equals("")))
			{
				throw new Exception("documentURL2 cannot be empty.");
			}

			// Only the two comparison-safe modes are accepted, checked before the server page is
			// required.
			if (!((openMode == OpenModeType.docFinalizeDraft) || (openMode == OpenModeType.docReadOnly)))
			{
				throw new Exception("The OpenMode only can be docFinalizeDraft and docReadOnly.");
			}

			if (serverPage.equals(""))
			{
				throw new Exception("You must call the setServerPage method. ");
			}

			boolean isUrlAddress = true;
			// Each URL is classified and validated separately, so one can be a URL and the other a
			// disk file; disk files here must be .doc or .docx.
			int iPos = documentUrl1.indexOf(":\\");
			if (iPos < 0)
				iPos = documentUrl1.indexOf("file://");

			// --------------------------------------------------------------------------------------判断文件可用性:1
			if (iPos >= 0)
			{
				isUrlAddress = false;
				String sRealFileName = documentUrl1;
				iPos = documentUrl1.indexOf("file://");
				if (iPos >= 0)
					sRealFileName = sRealFileName.substring(7);

				File serverFile = new File(sRealFileName);
				if (!serverFile.exists())
				{
					throw new Exception("The file \"" + sRealFileName + "\" on the server disk does not exist.");
				}

				String sExt = XmlSerializer.getExtension(sRealFileName);
				sExt = sExt.toLowerCase();
				if (!(sExt.equals(".doc") || sExt.equals(".docx")))
				{
					throw new Exception("The file name extension of \"" + sRealFileName + "\" must be Word document.");
				}
			}

			boolean isUrlAddress2 = true;
			iPos = documentUrl2.indexOf(":\\");
			if (iPos < 0)
				iPos = documentUrl2.indexOf("file://");

			// --------------------------------------------------------------------------------------判断文件可用性:2
			if (iPos >= 0)
			{
				isUrlAddress2 = false;
				String sRealFileName = documentUrl2;
				iPos = documentUrl2.indexOf("file://");
				if (iPos >= 0)
					sRealFileName = sRealFileName.substring(7);

				File serverFile = new File(sRealFileName);
				if (!serverFile.exists())
				{
					throw new Exception("The file \"" + sRealFileName + "\" on the server disk does not exist.");
				}

				String sExt = XmlSerializer.getExtension(sRealFileName);
				sExt = sExt.toLowerCase();
				if (!(sExt.equals(".doc") || sExt.equals(".docx")))
				{
					throw new Exception("The file name extension of \"" + sRealFileName + "\" must be Word document.");
				}
			}

			if (webOpened)
				return;


			// A WordCompare element is used instead of WebOpen, carrying FileName and FileName2
			// built by the same rules as openDocument.
			Element webElement = document.createElement("WordCompare");

			// 网络地址直接使用，硬盘文件通过服务页读取
			if (isUrlAddress)
			{
				webElement.setAttribute("FileName", documentUrl1);
			}
			else
			{
				String sRealFileName = documentUrl1;
				String sFileName;
				iPos = documentUrl1.indexOf("file://");
				if (iPos >= 0)
				{
					sRealFileName = sRealFileName.substring(7);
					sFileName = sRealFileName.substring(sRealFileName.lastIndexOf("/") + 1);
				}
				else
				{
					sFileName = documentUrl1.substring(documentUrl1.lastIndexOf("\\") + 1);
				}

				String sUrlParam = "file=" + sRealFileName + "&contenttype=application/octet-stream&filename=" + sFileName;
				Server.openedDiskFiles.add(sRealFileName);

				sUrlParam = XmlSerializer.encodeViewState(sUrlParam);
				sUrlParam = sUrlParam.replace("+", "-A");
				sUrlParam = sUrlParam.replace("/", "-S");
				sUrlParam = sUrlParam.replace("=", "-X");

				webElement.setAttribute("FileName", serverPage + "?aop=opendiskdoc&id=" + sUrlParam);
			}

			// 第二个文档
			if (isUrlAddress2)
			{
				// The second document gets its own disk-file entry in Server.openedDiskFiles when
				// it is local.
				webElement.setAttribute("FileName2", documentUrl2);
			}
			else
			{
				String sRealFileName = documentUrl2;
				String sFileName;
				iPos = documentUrl2.indexOf("file://");
				if (iPos >= 0)
				{
					sRealFileName = sRealFileName.substring(7);
					sFileName = sRealFileName.substring(sRealFileName.lastIndexOf("/") + 1);
				}
				else
				{
					sFileName = documentUrl2.substring(documentUrl2.lastIndexOf("\\") + 1);
				}

				String sUrlParam = "file=" + sRealFileName + "&contenttype=application/octet-stream&filename=" + sFileName;
				Server.openedDiskFiles.add(sRealFileName);

				sUrlParam = XmlSerializer.encodeViewState(sUrlParam);
				sUrlParam = sUrlParam.replace("+", "-A");
				sUrlParam = sUrlParam.replace("/", "-S");
				sUrlParam = sUrlParam.replace("=", "-X");

				webElement.setAttribute("FileName2", serverPage + "?aop=opendiskdoc&id=" + sUrlParam);
			}

			webElement.setAttribute("OpenMode", String.valueOf(openMode));
			webElement.setAttribute("UserName", XmlSerializer.encodeBase64(userName));

			document.getDocumentElement().appendChild(webElement);
			webOpened = true;
		}
		catch (Throwable ex)
		{
			throw rethrow(ex);
		}
	}

	/**
	 * 原样抛出异常，受检异常也无需在方法上声明。
	 * 
	 * @param thrown 要抛出的异常
	 * @return 从不返回
	 * @throws T
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at each call site, so the cast is unchecked and the
		// original Throwable is thrown as is; the return type lets callers write "throw
		// rethrow(ex)" so the compiler sees the path end.
		throw (T) thrown;
	}


}
