/*
 * Describes a watermark as one WaterMark element, which the constructor appends to the document
 * root and which carries encoded Text and Image attributes set by the two setters. For images, an
 * absolute server path is checked for existence, registered in Server.openedDiskFiles and turned
 * into a request path whose id is the encoded query. Any other path is stored as given.
 */
package com.dalbemex.aceoffix.wordwriter;

import com.dalbemex.aceoffix.XmlSerializer;
import com.dalbemex.aceoffix.xafletrt.Server;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WaterMark {
    /**
     * 要添加的水印的文本.
     */
    private String text;
    /**
     * 发布为xml的整个文档结构.
     */
    private Document document;
    /**
     * 发布为Xml文档的元素.
     */
    private Element watermarkElement;

    /**
     * 获取或设置水印显示的文本.
     * @param value
     * @throws UnsupportedEncodingException
     */
    public void setText(final String value) throws UnsupportedEncodingException {
        text = value;
        // Stores the encoded text. A later call overwrites the Text attribute.
        watermarkElement.setAttribute("Text", XmlSerializer.encodeBase64(text));
    }

    /**
     * 设定背景显示的图像文件.
     * @param value
     */
    public void setImage(final String value) {
        try {
            String imageFullPath = value;
            // An empty string writes nothing and leaves any earlier Image attribute in place.
            if (!value.equals("")) {
                // 检查 imageFullPath 是否有绝对路径 (e.g. "C:\xxx.jpg")
                int colonPos = imageFullPath.indexOf(":\\");
                if (colonPos < 0) {
                    colonPos = imageFullPath.indexOf("file://");
                }
                if (colonPos >= 0) {
                    // imageFullPath 是绝对路径
                    String filePathOnServer = imageFullPath;
                    String fileName = "";
                    // 检查 imageFullPath 是Url (e.g.
                    // "file://C:/xxx.jpg")
                    if (imageFullPath.indexOf("file://") >= 0) {
                        filePathOnServer = filePathOnServer.substring(7);
                        fileName = filePathOnServer.substring(filePathOnServer.lastIndexOf("/") + 1);
                    } else {
                        // For "C:\pics\a.jpg" the path is kept whole, and the name after the last
                        // backslash is "a.jpg".
                        fileName = imageFullPath.substring(imageFullPath.lastIndexOf("\\") + 1);
                    }
                    // 测试 图片文件的存在
                    File f = new File(filePathOnServer);
                    if (!f.exists()) {
                        throw new Exception("The file \"" + filePathOnServer + "\" on the server disk does not exist.");
                    }
                    // imageFullPath 转化成 DiskDocUrl
                    String query = "file=" + filePathOnServer + "&contenttype=application/octet-stream&filename="
                            + fileName;
                    // The path is registered only after the existence check passes, so a missing
                    // file leaves the set unchanged.
                    Server.openedDiskFiles.add(filePathOnServer);
                    String qBase64 = XmlSerializer.encodeViewState(query);
                    qBase64 = qBase64.replace("+", "-A"); // Filter special
                                                          // characters
                                                          // (+, /, =)
                    qBase64 = qBase64.replace("/", "-S");
                    // None of the replacement texts contains '+', '/' or '=', so the three
                    // replacements do not interfere with one another.
                    qBase64 = qBase64.replace("=", "-X");
                    imageFullPath = "{AceServerPage}?aop=opendiskdoc&id=" + qBase64;
                }
                watermarkElement.setAttribute("Image", XmlSerializer.encodeBase64(imageFullPath));
            }
        } catch (Throwable ex) {
            // The exception thrown for a missing file reaches the caller unchecked.
            throw rethrow(ex);
        }
    }

    /**
     * 水印的架构方法.
     * @param xmldoc
     */
    WaterMark(final Document xmldoc) {
        document = xmldoc;
        // Text starts as an empty string, but no attribute is written until setText runs.
        text = "";
        watermarkElement = document.createElement("WaterMark");
        document.getDocumentElement().appendChild(watermarkElement);
    }

    /**
     * 原样抛出异常，不要求调用方声明受检异常.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
