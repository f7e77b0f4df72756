/*
 * Collects the data the server sends back for a Word document into a DOM rooted at WordResponse.
 * The window flags become root attributes, while openDataRegion and openTable add DataRegion and
 * Table elements in the order they are first opened. fillData serializes the tree with
 * XmlSerializer, scrambles the UTF-8 XML with encodeViewState and wraps the result in a hidden
 * input named __VIEWSTATEOFXDOC. Changes made after a fillData call are not in the string it
 * already returned.
 */
package com.dalbemex.aceoffix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class WordResponse {
    private Document document;
    private ArrayList dataRegions = new ArrayList();
    private ArrayList tables = new ArrayList();
    private boolean disableWindowDoubleClick = false;
    private boolean disableWindowRightClick = false;
    private boolean disableWindowSelection = false;

    public WordResponse() {
        try {
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><WordResponse></WordResponse>";

            try {
                ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder = factory.newDocumentBuilder();
                this.document = builder.parse(stream);
            } catch (Exception e) {
                throw new Exception("Failed to create WordResponse Object.");
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void setDisableWindowDoubleClick(boolean disable) {
        this.disableWindowDoubleClick = disable;
        // Passing false still writes the attribute, as "false", because the serializer leaves out
        // only empty attribute values; the same holds for the other two flags.
        this.document.getDocumentElement().setAttribute("DisableWindowDoubleClick", this.disableWindowDoubleClick ? "true" : "false");
    }

    public void setDisableWindowRightClick(boolean disable) {
        this.disableWindowRightClick = disable;
        this.document.getDocumentElement().setAttribute("DisableWindowRightClick", this.disableWindowRightClick ? "true" : "false");
    }

    public void setDisableWindowSelection(boolean disable) {
        this.disableWindowSelection = disable;
        this.document.getDocumentElement().setAttribute("DisableWindowSelection", this.disableWindowSelection ? "true" : "false");
    }

    protected String fillData() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        XmlSerializer serializer = new XmlSerializer(stream);
        // write flushes the PrintWriter after each node, which is what puts the bytes into the
        // stream before toByteArray reads them.
        serializer.write(this.document);
        String xml = new String(stream.toByteArray(), StandardCharsets.UTF_8);
        return "<input type=\"hidden\" name=\"__VIEWSTATEOFXDOC\" id=\"__VIEWSTATEOFXDOC\" value=\"" + XmlSerializer.encodeViewState(xml) + "\" />";
    }

    public WordResDataRegion openDataRegion(String regionName) {
        String encodedName = XmlSerializer.encodeBase64("ACE_" + regionName);

        WordResDataRegion region;
        // Regions are matched by encoded name, newest-first, so a second call with the same name
        // returns the same object and adds no second DataRegion element. Unlike
        // WordRequest.openDataRegion, an unknown name creates a region instead of throwing.
        for (int i = this.dataRegions.size() - 1; i >= 0; --i) {
            region = (WordResDataRegion) this.dataRegions.get(i);
            if (encodedName.equals(region.name)) {
                return region;
            }
        }

        region = new WordResDataRegion(this.document, encodedName);
        this.dataRegions.add(region);
        return region;
    }

    public WordResTable openTable(int index) {
        if (this.tables.size() > 0) {
            // Same get-or-create rule as openDataRegion, keyed on the index, so each index yields
            // one Table element.
            for (int i = this.tables.size() - 1; i >= 0; --i) {
                WordResTable table = (WordResTable) this.tables.get(i);
                if (table.getIndex() == index) {
                    return table;
                }
            }
        }

        WordResTable newTable = new WordResTable(this.document, index);
        this.tables.add(newTable);
        return newTable;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
