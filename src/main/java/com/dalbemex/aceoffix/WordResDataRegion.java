/*
 * Builds one DataRegion element under the response root, whose Name attribute holds the already
 * Base64-encoded name, and updates its NeedSubmit attribute and text as the setters are called.
 */
package com.dalbemex.aceoffix;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WordResDataRegion {

    protected String name;
    protected String value;
    protected boolean needSubmit;
    private Document document;
    private Element regionElement;

    WordResDataRegion(Document document, String name) {
        this.name = name;
        this.value = "";
        this.needSubmit = false;
        this.document = document;
        this.regionElement = this.document.createElement("DataRegion");
        this.regionElement.setAttribute("Name", name);
        this.document.getDocumentElement().appendChild(this.regionElement);
    }

    public String getName() {
        String decodedName = XmlSerializer.decodeBase64(this.name);
        // The stored name is Base64 of "ACE_" plus the caller's name, so dropping four characters
        // after decoding gives it back: "r1" is stored as encodeBase64("ACE_r1") and returned as
        // "r1".
        return decodedName.substring(4);
    }

    public boolean getNeedSubmit() {
        return this.needSubmit;
    }

    public void setNeedSubmit(boolean needSubmit) {
        this.needSubmit = needSubmit;
        // The attribute is absent until this is first called, even though the field starts out
        // false.
        this.regionElement.setAttribute("NeedSubmit", needSubmit ? "true" : "false");
    }

    public void setValue(String text) {
        if (text.equals("")) {
            text = "~E$";
        }

        text = XmlSerializer.encodeBase64(text);

        this.value = text;
        // Only setValue adds a child, and only one, so removing the first child replaces the old
        // text instead of adding a second.
        if (this.regionElement.hasChildNodes()) {
            this.regionElement.removeChild(this.regionElement.getFirstChild());
        }

        this.regionElement.appendChild(this.document.createTextNode(this.value));
    }

}
