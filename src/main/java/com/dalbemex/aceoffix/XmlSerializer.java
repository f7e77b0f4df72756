/*
 * Provides the string codecs and the DOM writer that the request and response classes share.
 * encodeBase64 and decodeBase64 convert text through UTF-8, and encodeViewState and
 * decodeViewState add a reversible byte scramble before the Base64 step. getExtension and
 * getTaggedFile pick parts out of file-name strings. An instance wraps an output stream in a UTF-8
 * PrintWriter, and write walks a DOM tree recursively, writing elements with sorted, escaped
 * attributes and flushing after each node.
 */
package com.dalbemex.aceoffix;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import org.apache.commons.codec.binary.Base64;

public class XmlSerializer {
    PrintWriter writer;

    public static String encodeBase64(String text) {
        try {
            return Base64.encodeBase64String(text.getBytes("UTF-8"));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // 还原String

    public static String decodeBase64(String text) {
        try {
            // Decodes through UTF-8, as encodeBase64 encodes, so decodeBase64(encodeBase64(s))
            // gives s back for well-formed text.
            byte[] bytes = Base64.decodeBase64(text);
            return new String(bytes, "UTF-8");
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // On the UTF-8 bytes, odd positions subtract 3, even positions subtract 2 and XOR 0x4F, then Base64
    public static String encodeViewState(String text) {
        byte[] source = text.getBytes(StandardCharsets.UTF_8);
        byte[] scrambled = new byte[source.length];

        // Example: "AB" is 0x41 0x42. Index 0 gives (0x41-2)^0x4F = 0x3F^0x4F = 0x70, and index 1
        // gives 0x42-3 = 0x3F. The byte cast wraps mod 256, so 0x01 at an odd index becomes 0xFE.
        for (int i = 0; i < source.length; ++i) {
            if (i % 2 != 0) {
                scrambled[i] = (byte) (source[i] - 3);
            } else {
                scrambled[i] = (byte) ((source[i] - 2) ^ 0x4F);
            }
        }

        return Base64.encodeBase64String(scrambled);
    }

    // Reverses encodeViewState
    public static String decodeViewState(String text) {
        try {
            byte[] scrambled = null;
            try {
                scrambled = Base64.decodeBase64(text);
            } catch (Exception e) {
                throw new Exception("Failed to decode.");
            }
            byte[] restored = new byte[scrambled.length];

            // Undoes the steps in reverse order, XOR before adding 2 on even indices, so 0x70
            // becomes 0x3F and then 0x41. Addition wraps mod 256, turning 0xFE back into 0x01.
            for (int i = 0; i < scrambled.length; ++i) {
                if (i % 2 != 0) {
                    restored[i] = (byte) (scrambled[i] + 3);
                } else {
                    restored[i] = (byte) ((scrambled[i] ^ 0x4F) + 2);
                }
            }

            return new String(restored, StandardCharsets.UTF_8);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The file name's extension with its dot, such as ".doc"; "" when the name has none.
     */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The last dot counts only if it comes after the last slash or backslash: "a/b.doc" gives
        // ".doc", "dir.v2/file" gives "", and "a." gives ".".
        if (dot < 0 || dot < Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'))) {
            return "";
        }
        return fileName.substring(dot);
    }

    /**
     * The file part of a value written as "[tag]file[/tag]", such as "[word]file:///a.doc[/word]"
     * in any letter case; "" when the value has no such part.
     */
    public static String getTaggedFile(String value) {
        int open = value.indexOf(']');
        // The tag runs from the leading '[' to the first ']', so a tag cannot itself contain ']'.
        if (!value.startsWith("[") || open < 0) {
            return "";
        }
        String closeTag = "[/" + value.substring(1, open + 1);
        if (!value.toLowerCase().endsWith(closeTag.toLowerCase())) {
            return "";
        }
        return value.substring(open + 1, value.length() - closeTag.length());
    }

    public XmlSerializer(OutputStream stream) {
        // UTF-8, as the XML declaration that write gives says.
        this.writer = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
    }

    /**
     * indent stays empty at every level, so the output carries no added line breaks or spaces
     * between nodes.
     */
    public void write(Node node) {
        this.writeNode(node, null, 0);
    }

    public void write(Node node, int indentLevel) {
        this.writeNode(node, null, indentLevel);
    }

    public void writeNode(Node node, String prefix, int indentLevel) {
        if (node != null) {
            String indent = "";

            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    this.writer.print(indent + "<");
                    this.writer.print(node.getNodeName());
                    // Attributes come out sorted by name, and any attribute whose value is empty
                    // is left out entirely.
                    Attr[] attributes = sortAttributes(node.getAttributes());

                    for (int i = 0; i < attributes.length; ++i) {
                        Attr attribute = attributes[i];
                        if (attribute.getNodeValue().length() > 0) {
                            this.writer.print(' ');
                            this.writer.print(attribute.getNodeName());
                            this.writer.print("=\"");
                            this.writer.print(escapeXml(attribute.getNodeValue()));
                            this.writer.print('\"');
                        }
                    }

                    this.writer.print('>');
                    NodeList children = node.getChildNodes();
                    if (children != null) {
                        int length = children.getLength();

                        for (int i = 0; i < length; ++i) {
                            this.write(children.item(i), indentLevel + 2);
                        }
                    }
                    break;
                case Node.ATTRIBUTE_NODE:
                case Node.ENTITY_NODE:
                case Node.COMMENT_NODE:
                // Attribute, entity, comment and any other node types not listed write nothing.
                default:
                    break;
                case Node.TEXT_NODE:
                    // Text made only of whitespace is dropped; other text is written escaped, with
                    // its whitespace kept.
                    if (node.getNodeValue().trim().length() > 0) {
                        this.writer.print(indent + escapeXml(node.getNodeValue()));
                    }
                    break;
                case Node.CDATA_SECTION_NODE:
                    this.writer.print(indent + "<![CDATA[");
                    this.writer.print(node.getNodeValue());
                    this.writer.print("]]>");
                    break;
                case Node.ENTITY_REFERENCE_NODE:
                    this.writer.print('&');
                    this.writer.print(node.getNodeName());
                    this.writer.print(';');
                    break;
                case Node.PROCESSING_INSTRUCTION_NODE:
                    this.writer.print(indent + "<?");
                    this.writer.print(node.getNodeName());
                    String data = node.getNodeValue();
                    if (data != null && data.length() > 0) {
                        this.writer.print(' ');
                        this.writer.print(data);
                    }

                    this.writer.print("?>");
                    break;
                case Node.DOCUMENT_NODE:
                    // The declaration always says UTF-8, matching the writer built in the
                    // constructor; only the root element follows it, so nodes beside the root are
                    // not written.
                    this.writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                    Document document = (Document) node;
                    this.write(document.getDocumentElement(), 0);
                    this.writer.flush();
            }

            // The closing tag is written after the switch, once the recursion above has written
            // all children, so empty elements come out as an open and a close tag, never
            // self-closing.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                this.writer.print(indent + "</");
                this.writer.print(node.getNodeName());
                this.writer.print('>');
            }

            // Flushing after every node means the stream holds the complete output as soon as
            // write returns.
            this.writer.flush();
        }
    }

    /**
     * Selection sort by String.compareTo, which is case-sensitive with capitals first: Row and Col
     * come out as Col, Row. A null map gives an empty array.
     */
    protected static Attr[] sortAttributes(NamedNodeMap attributeMap) {
        int count = attributeMap != null ? attributeMap.getLength() : 0;
        Attr[] attributes = new Attr[count];

        for (int i = 0; i < count; ++i) {
            attributes[i] = (Attr) attributeMap.item(i);
        }

        for (int i = 0; i < count - 1; ++i) {
            String smallestName = attributes[i].getNodeName();
            int smallestIndex = i;

            for (int j = i + 1; j < count; ++j) {
                String name = attributes[j].getNodeName();
                if (name.compareTo(smallestName) < 0) {
                    smallestName = name;
                    smallestIndex = j;
                }
            }

            if (smallestIndex != i) {
                Attr temp = attributes[i];
                attributes[i] = attributes[smallestIndex];
                attributes[smallestIndex] = temp;
            }
        }

        return attributes;
    }

    /**
     * Attribute values are written in double quotes, so escaping the double quote, ampersand and
     * angle brackets is enough there: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;, and null gives "".
     */
    protected static String escapeXml(String text) {
        StringBuffer buffer = new StringBuffer();
        int length = text != null ? text.length() : 0;

        for (int i = 0; i < length; ++i) {
            char ch = text.charAt(i);
            switch (ch) {
                case '\"':
                    buffer.append("&quot;");
                    break;
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                default:
                    buffer.append(ch);
            }
        }

        return buffer.toString();
    }

    /**
     * Same unchecked rethrow as in the request and response classes: the cast to T is erased, so
     * the original exception reaches the caller unchanged.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
