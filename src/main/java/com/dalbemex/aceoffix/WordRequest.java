/*
 * Reads the XML posted for a Word document and lets server code pull submitted values out of it.
 * The constructor parses the request body and takes the text of the root's first child. It
 * unscrambles that text with XmlSerializer.decodeViewState and parses the result again into the
 * document that openDataRegion and getFormField search. Names are compared in their Base64 form,
 * so each lookup encodes the caller's name first. close and showPage only write marker comments to
 * the response, getting the response writer anew on each call.
 */
package com.dalbemex.aceoffix;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.dalbemex.aceoffix.wordreader.DataRegion;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WordRequest {
    private Document document;
    /**
     * Regions already opened, searched newest-first, so a repeated openDataRegion call returns the
     * same DataRegion object instead of wrapping the node again.
     */
    private ArrayList dataRegions = new ArrayList();
    /**
     * Every HTMLFields element anywhere under the decoded root, in document order; getFormField
     * reads only the first of them, and an empty list makes every field lookup fail.
     */
    private NodeList htmlFields;
    private HttpServletRequest request;
    private HttpServletResponse response;

    public WordRequest(HttpServletRequest request, HttpServletResponse response) {
        try {
            String nodeValue = "";
            this.request = request;
            this.response = response;

            ServletInputStream inputStream = this.request.getInputStream();

            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Reject DOCTYPE declarations so the posted XML cannot pull in external entities
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                // The body must be an XML document containing a WordRequest element; a malformed
                // body or a missing element ends in the exception thrown by the catch below.
                Document requestDocument = builder.parse(inputStream);
                inputStream.close();
                if (requestDocument.getElementsByTagName("WordRequest").getLength() == 0) {
                    if (requestDocument.getElementsByTagName("ExcelRequest").getLength() == 0) {
                        throw new Exception("You should use com.dalbemex.aceoffix.ExcelRequest object to get your data.");
                    } else if (requestDocument.getElementsByTagName("File1").getLength() == 0) {
                        throw new Exception("You should use com.dalbemex.aceoffix.FileRequest object to get your file.");
                    } else {
                        throw new Exception("An unexpected error occurred.");
                    }
                }

                // The payload is the node value of the root's first child, so it must be the text
                // holding the string that decodeViewState expects.
                Node firstChild = requestDocument.getDocumentElement().getFirstChild();
                nodeValue = firstChild.getNodeValue();
            } catch (Exception e) {
                throw new Exception("Failed to create WordRequest object.");
            }

            // decodeViewState undoes the Base64 and byte scrambling of encodeViewState and gives
            // back the inner XML as a string.
            nodeValue = XmlSerializer.decodeViewState(nodeValue);

            try {
                // UTF-8, as decodeViewState reads it.
                ByteArrayInputStream stream = new ByteArrayInputStream(nodeValue.getBytes(StandardCharsets.UTF_8));
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Reject DOCTYPE declarations so the decoded data cannot pull in external entities
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                this.document = builder.parse(stream);
                this.htmlFields = this.document.getDocumentElement().getElementsByTagName("HTMLFields");
            } catch (Exception e) {
                throw new Exception("Failed to decode data from WordRequest object.");
            }

        } catch (Throwable thrown) {
            // rethrow passes the exception on unchanged; the throw keyword only satisfies the
            // compiler, since rethrow never returns.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the DataRegion for a name, reusing an earlier one. Names are stored as Base64 of
     * "ACE_" plus the name, so region "r1" is matched against encodeBase64("ACE_r1").
     */
    public DataRegion openDataRegion(String regionName) {
        try {
            String encodedName = XmlSerializer.encodeBase64("ACE_" + regionName);

            DataRegion region;
            for (int i = this.dataRegions.size() - 1; i >= 0; --i) {
                region = (DataRegion) this.dataRegions.get(i);
                if (encodedName.equals(region.name)) {
                    return region;
                }
            }

            Node node;
            // Only direct children of the root are searched.
            for (node = this.document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
                // getAttribute returns an empty string, not null, when the attribute is absent, so
                // elements without Name are skipped here.
                if (node.getNodeType() == Node.ELEMENT_NODE && ((Element) node).getAttribute("Name").equals(encodedName)) {
                    region = new DataRegion(node, encodedName);
                    this.dataRegions.add(region);
                    return region;
                }
            }

            // The loop leaves node null when nothing matched, so a region name with no matching
            // child of the root ends in this exception.
            if (node == null) {
                throw new Exception("The DataRegion whose DataRegionName is \"" + regionName + "\" does not exist. Please make sure that you have defined this DataRegion and marked the DataRegion to be submitted when the document is opened.");
            } else {
                return null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * 关闭当前文档。
     */

    public void close() {
        try {
            // Writes only a fixed marker comment into the response body; nothing is flushed or
            // closed here, so it goes out with the rest of the response.
            PrintWriter writer = this.response.getWriter();
            writer.print("<!--Aceoffix_ServerPage_SaveOK_6E93-->");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * 显示当前网页。
     */

    public void showPage(int pageNumber, int pageCount) {
        try {
            PrintWriter writer = this.response.getWriter();
            // Example: showPage(2, 5) writes a marker ending in "_2_5-->".
            writer.print("<!--Aceoffix_ServerPage_ShowSelf_8EA6_" + pageNumber + "_" + pageCount + "-->");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Looks up a submitted field by the Base64 of its upper-cased name, so "name" is compared as
     * encodeBase64("NAME") = "TkFNRQ==". Only direct children of the first HTMLFields element are
     * examined.
     */
    public String getFormField(String fieldName) {
        try {
            boolean found = false;
            String encodedName = XmlSerializer.encodeBase64(fieldName.toUpperCase());
            if (this.htmlFields == null) {
                throw new Exception("The form field (HTML INPUT tag) whose name is \"" + fieldName + "\" does not exist.");
            } else {
                if (this.htmlFields.getLength() > 0) {
                    for (Node child = this.htmlFields.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
                        if (child.getNodeType() == Node.ELEMENT_NODE && ((Element) child).getAttribute("Name").equals(encodedName)) {
                            try {
                                found = true;
                                // A matching element with no child throws here; the catch stops
                                // the search with found already true, so the method returns an
                                // empty string instead of failing.
                                String value = child.getFirstChild().getNodeValue();
                                return XmlSerializer.decodeBase64(value);
                            } catch (Exception e) {
                                break;
                            }
                        }
                    }
                }

                if (!found) {
                    throw new Exception("The form field (HTML INPUT tag) whose name is \"" + fieldName + "\" does not exist.");
                } else {
                    return "";
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, reaches the caller
     * unwrapped without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
