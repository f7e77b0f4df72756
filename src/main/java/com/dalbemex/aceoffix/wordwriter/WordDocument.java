/*
 * Builds the XML description of one document in memory and serializes it for the page. The
 * constructor parses an empty WordWriter root. The boolean setters write true or false attributes
 * on that root, while getWaterMark and getTemplate each create their child element on first
 * request. Data regions and data tags are looked up by encoded name in per-object lists, so
 * opening a name twice yields the same object, and region names gain an ACE_ prefix when it is
 * missing. Calling toString with the matching identifier serializes the whole tree into a hidden
 * form field.
 */
package com.dalbemex.aceoffix.wordwriter;

import com.dalbemex.aceoffix.XmlSerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 一个 WordDocument 对象（唯一）前端委托类。
 */
public class WordDocument {
    /**
     * 发布为xml的整个文档结构.
     */
    private Document document;
    /**
     * 数据区域集合.
     */
    private ArrayList dataRegions = new ArrayList();
    /**
     * 数据标记集合.
     */
    private ArrayList dataTags = new ArrayList();
    /**
     * 禁用双击.
     */
    private boolean disableWindowDoubleClick = false;
    /**
     * 禁用右键.
     */
    private boolean disableWindowRightClick = false;
    /**
     * 禁用选择.
     */
    private boolean disableWindowSelection = false;
    /**
     * 所有数据区域编辑.
     */
    private boolean enableAllDataRegionsEditing = false;
    /**
     * 水印对象.
     */
    private WaterMark waterMark = null;
    /**
     * 模板对象.
     */
    private Template template = null;

    /**
     * 禁用双击.
     * @param value
     */
    public void setDisableWindowDoubleClick(final boolean value) {
        disableWindowDoubleClick = value;
        // The field mirrors the attribute, and both values are written explicitly, so false also
        // appears in the output; the other three flag setters follow the same pattern.
        document.getDocumentElement().setAttribute("DisableWindowDoubleClick", disableWindowDoubleClick ? "true" : "false");
    }

    /**
     * 禁用右键.
     * @param value
     */
    public void setDisableWindowRightClick(final boolean value) {
        disableWindowRightClick = value;
        document.getDocumentElement().setAttribute("DisableWindowRightClick", disableWindowRightClick ? "true" : "false");
    }

    /**
     * 禁用选择.
     * @param value
     */
    public void setDisableWindowSelection(final boolean value) {
        disableWindowSelection = value;
        document.getDocumentElement().setAttribute("DisableWindowSelection", disableWindowSelection ? "true" : "false");
    }

    /**
     * 所有数据区域编辑.
     * @param value
     */
    public void setEnableAllDataRegionsEditing(final boolean value) {
        enableAllDataRegionsEditing = value;
        document.getDocumentElement().setAttribute("EnableAllDataRegionsEditing", enableAllDataRegionsEditing ? "true" : "false");
    }

    /**
     * 水印对象.
     */
    public WaterMark getWaterMark() {
        if (waterMark == null) {
            // The WaterMark is created lazily, so its element is appended to the root only once,
            // at the position of the first call among the root's children.
            waterMark = new WaterMark(document);
        }
        return waterMark;
    }

    /**
     * 模板对象.
     */
    public Template getTemplate() {
        if (template == null) {
            // The Template follows the same lazy rule as the watermark: one Template element,
            // placed where the first call falls among the root's children.
            template = new Template(document);
        }
        return template;
    }

    /**
     * 参数为内部标识时返回携带文档数据的隐藏域 HTML，否则返回类名.
     * @param funcName
     */
    public String toString(final String funcName) {
        // Any other argument, including one that differs only in case, returns the class name; a
        // null argument throws NullPointerException.
        if (funcName.equals("3D44AFF7A708")) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            XmlSerializer serializer = new XmlSerializer(os);
            serializer.write(document);
            // The bytes written by XmlSerializer are decoded as UTF-8 before being encoded again
            // for the form field.
            String s = new String(os.toByteArray(), StandardCharsets.UTF_8);
            // Wraps the encoded XML in one hidden input whose name and id are both
            // __VIEWSTATEOFXDOC.
            s = "<input type=\"hidden\" name=\"__VIEWSTATEOFXDOC\" id=\"__VIEWSTATEOFXDOC\" value=\""
                    + XmlSerializer.encodeViewState(s) + "\" />";
            return s;
        } else {
            return this.getClass().getName();
        }
    }

    /**
     * 获得数据区域对象.
     * @param dataRegionName
     */
    public DataRegion openDataRegion(final String dataRegionName) {
        try {
            // Null or empty names fail first; every failure in this method is an Exception raised
            // unchecked by rethrow below.
            if (dataRegionName == null || dataRegionName.length() <= 0) {
                throw new Exception("The parameter dataRegionName cannot be empty.");
            }
            // The reserved-word checks ignore case and match anywhere in the name, so
            // "Total[home]" is rejected as well as "[HOME]".
            if (dataRegionName.toUpperCase().indexOf("[HOME]") >= 0) {
                throw new Exception("[HOME] is a reserved key word of Aceoffix. Aceoffix does not support DataRegion named [HOME] now.");
            }
            if (dataRegionName.toUpperCase().indexOf("[END]") >= 0) {
                throw new Exception("[END] is a reserved key word of Aceoffix. Aceoffix does not support DataRegion named [END] now.");
            }
            String myDataRegionName = dataRegionName;
            // The prefix test is case-sensitive: "Sales" becomes "ACE_Sales", "ACE_Sales" stays as
            // it is, and "ace_x" becomes "ACE_ace_x". "Sales" and "ACE_Sales" therefore open the
            // same region.
            if (!myDataRegionName.startsWith("ACE_")) {
                myDataRegionName = "ACE_" + myDataRegionName;
            }
            String dataRegionNameEncoding = XmlSerializer.encodeBase64(myDataRegionName);
            // Compares the encoded name with each cached name, newest first. A match returns the
            // same object, so there is one region per name.
            for (int i = dataRegions.size() - 1; i >= 0; i--) {
                DataRegion r = (DataRegion) dataRegions.get(i);
                if (dataRegionNameEncoding.equals(r.name)) {
                    return r;
                }
            }
            // Only regions opened or created on this object are in the list, so the first open of
            // a name always builds a new DataRegion.
            DataRegion dr = new DataRegion(document, dataRegionNameEncoding);
            dataRegions.add(dr);
            return dr;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * 创建数据区域对象.
     * @param newDataRegionName
     * @param insertType
     * @param relativeDataRegionName
     */
    public DataRegion createDataRegion(final String newDataRegionName, final DataRegionInsertType insertType, final String relativeDataRegionName) {
        try {
            if (newDataRegionName == null || newDataRegionName.length() <= 0) {
                throw new Exception("The parameter newDataRegionName cannot be empty.");
            }
            // The relative name must also be non-empty, but only the new name is checked for
            // reserved words.
            if (relativeDataRegionName == null || relativeDataRegionName.length() <= 0) {
                throw new Exception("The parameter relativeDataRegionName cannot be empty.");
            }
            if (newDataRegionName.toUpperCase().indexOf("[HOME]") >= 0) {
                throw new Exception("[HOME] is a reserved key word of Aceoffix. You cannot create a DataRegion named \"" + newDataRegionName + "\"");
            }
            if (newDataRegionName.toUpperCase().indexOf("[END]") >= 0) {
                throw new Exception("[END] is a reserved key word of Aceoffix. You cannot create a DataRegion named \"" + newDataRegionName + "\"");
            }
            String myNewDataRegionName = newDataRegionName;
            if (!myNewDataRegionName.startsWith("ACE_")) {
                myNewDataRegionName = "ACE_" + myNewDataRegionName;
            }
            String myRelativeDataRegionName = relativeDataRegionName;
            // Both names follow the same ACE_ prefix rule as openDataRegion, so they compare equal
            // to names opened there.
            if (!myRelativeDataRegionName.startsWith("ACE_")) {
                myRelativeDataRegionName = "ACE_" + myRelativeDataRegionName;
            }
            String myNewDataRegionNameEncoding = XmlSerializer.encodeBase64(myNewDataRegionName);
            // A new name that matches any cached region, whether it was opened or created earlier,
            // throws instead of returning that region.
            for (int i = dataRegions.size() - 1; i >= 0; i--) {
                DataRegion r = (DataRegion) dataRegions.get(i);
                if (myNewDataRegionNameEncoding.equals(r.name)) {
                    throw new Exception("The DataRegion name=\"" + myNewDataRegionName + "\" exists. Please define a new name.");
                }
            }
            String myRelativeDataRegionNameEncoding = XmlSerializer.encodeBase64(myRelativeDataRegionName);
            DataRegion dr = new DataRegion(document, myNewDataRegionNameEncoding);
            // The relative region is passed only by its encoded name and is not looked up in the
            // list.
            dr.setInsertPosition(insertType, myRelativeDataRegionNameEncoding);
            // Caching the new region lets a later openDataRegion with the same name return it
            // instead of building another.
            dataRegions.add(dr);
            return dr;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * 打开数据标记对象.
     * @param dataTagName
     */
    public DataTag openDataTag(final String dataTagName) {
        try {
            if (dataTagName == null || dataTagName.length() <= 0) {
                throw new Exception("The parameter dataTagName cannot be empty.");
            }
            // Tag names get no prefix and no reserved-word check, only the empty test and the
            // encoding.
            String dataTagNameEncoding = XmlSerializer.encodeBase64(dataTagName);
            for (int i = dataTags.size() - 1; i >= 0; i--) {
                DataTag tag = (DataTag) dataTags.get(i);
                if (dataTagNameEncoding.equals(tag.name)) {
                    return tag;
                }
            }
            DataTag newTag = new DataTag(document, dataTagNameEncoding);
            dataTags.add(newTag);
            return newTag;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * 插入一个分页符.
     */
    public void insertPageBreak() throws UnsupportedEncodingException {
        // The page break is written as a DataRegion element with the encoded "$PageBreak" name. It
        // is appended straight to the root and not cached, so every call adds another break at the
        // current end of the root's children.
        String dataRegionNameEncoding = XmlSerializer.encodeBase64("$PageBreak");
        Element e = document.createElement("DataRegion");
        e.setAttribute("Name", dataRegionNameEncoding);
        document.getDocumentElement().appendChild(e);
    }

    /**
     * 构造方法.
     */
    public WordDocument() {
        try {
            // Parsing this fixed string yields the document with an empty WordWriter root, which
            // every setter and child element writes into.
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordWriter></WordWriter>";
            ByteArrayInputStream xmlStream = new ByteArrayInputStream(xml.getBytes());
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

            // 禁止文档类型声明，防止导入外部 DTD 实体。
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

            DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();
            document = docBuilder.parse(xmlStream);
        } catch (Exception ex) {
            // Any failure while building the parser or parsing is replaced by one Exception with a
            // fixed message, raised unchecked.
            throw rethrow(new Exception("Failed to create WordDocument Object."));
        }
    }

    /**
     * 原样抛出异常，不要求调用方声明受检异常.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call, so checked exceptions pass through
        // undeclared; callers write throw rethrow(ex) to end the path.
        throw (T) thrown;
    }
}
