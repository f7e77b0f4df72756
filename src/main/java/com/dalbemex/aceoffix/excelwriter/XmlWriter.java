/*
 * Serializes a DOM tree as compact UTF-8 XML text, adding no line breaks or indentation. Callers
 * use the public write, which walks the tree recursively through the private two-argument
 * overload. Attributes are written sorted by name, and attributes with empty values are dropped.
 * Text nodes that hold only whitespace are also dropped. Every write call flushes the shared
 * PrintWriter, so output reaches the stream as each node finishes.
 */
package com.dalbemex.aceoffix.excelwriter;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class XmlWriter {

	/**
	 * Wraps the caller's stream in a UTF-8 writer; this class never closes it, so the stream stays
	 * with the caller.
	 */
	private PrintWriter writer;

	public XmlWriter(OutputStream stream)
	{
		this.writer = new PrintWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
	}

	private void write(Node node, int indent)
	{
		write(node, null, indent);
	}

	/**
	 * A null node writes nothing. Node types outside the switch, such as comments, also write
	 * nothing.
	 */
	public final void write(Node node, String encoding, int indent)
	{
		if (node == null)
		{
			return;
		}
		// the indent prefix stays empty, so no whitespace is added to the output
		String space = "";
		switch (node.getNodeType())
		{
			case Node.DOCUMENT_NODE:
			{
				// The declaration always names UTF-8, which matches the constructor's charset.
				// Only the document element follows it, so nodes beside the root are left out.
				writer.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				write(((Document) (node)).getDocumentElement(), 0);
				writer.flush();
				break;
			}
			case Node.ELEMENT_NODE:
			{
				writer.print(space + "<");
				writer.print(node.getNodeName());
				Attr[] attrs = sortAttributes(node.getAttributes());
				for (int i = 0; i < attrs.length; i++)
				{
					Attr attr = attrs[i];
					// An attribute whose value is empty is left out, so a="" is lost in the
					// output.
					if (attr.getNodeValue().length() > 0)
					{
						writer.print(' ');
						writer.print(attr.getNodeName());
						writer.print("=\"");
						writer.print(escape(attr.getNodeValue()));
						writer.print('"');
					}
				}
				writer.print('>');
				NodeList children = node.getChildNodes();
				if (children != null)
				{
					int len = children.getLength();
					for (int i = 0; i < len; i++)
					{
						// The indent grows by 2 per level, but space stays empty, so nesting adds
						// no whitespace.
						write(children.item(i), indent + 2);
					}
				}
				break;
			}
			case Node.ENTITY_REFERENCE_NODE:
			{
				writer.print('&');
				writer.print(node.getNodeName());
				writer.print(';');
				break;
			}
			case Node.CDATA_SECTION_NODE:
			{
				writer.print(space + "<![CDATA[");
				// CDATA content is written as is, without escape().
				writer.print(node.getNodeValue());
				writer.print("]]>");
				break;
			}
			case Node.TEXT_NODE:
			{
				// A text node of only whitespace is skipped; any other text node is written whole,
				// including its leading and trailing spaces.
				if (node.getNodeValue().trim().length() > 0)
				{
					writer.print(space + escape(node.getNodeValue()));
				}
				break;
			}
			case Node.PROCESSING_INSTRUCTION_NODE:
			{
				writer.print(space + "<?");
				writer.print(node.getNodeName());
				String data = node.getNodeValue();
				if (data != null && data.length() > 0)
				{
					writer.print(' ');
					writer.print(data);
				}
				writer.print("?>");
				break;
			}
		}
		// The end tag is written here, after the switch has written the children, so an empty
		// element comes out as <a></a>.
		if (node.getNodeType() == Node.ELEMENT_NODE)
		{
			writer.print(space + "</");
			writer.print(node.getNodeName());
			writer.print('>');
		}
		writer.flush();
	}

	/**
	 * Copies the map into an array and selection-sorts it by String.compareTo, which orders by
	 * UTF-16 code unit. For names r, V and c the order is V, c, r, because uppercase letters sort
	 * first. A null map gives an empty array.
	 */
	private static Attr[] sortAttributes(NamedNodeMap attrs)
	{
		int len = attrs != null ? attrs.getLength() : 0;
		Attr array[] = new Attr[len];
		for (int i = 0; i < len; i++)
		{
			array[i] = (Attr) attrs.item(i);
		}
		for (int i = 0; i < len - 1; i++)
		{
			String name = array[i].getNodeName();
			int index = i;
			for (int j = i + 1; j < len; j++)
			{
				String curName = array[j].getNodeName();
				if (curName.compareTo(name) < 0)
				{
					name = curName;
					index = j;
				}
			}
			if (index != i)
			{
				Attr temp = array[i];
				array[i] = array[index];
				array[index] = temp;
			}
		}
		return (array);
	} // sortAttributes(NamedNodeMap):Attr[]


	/**
	 * Escapes <, >, & and the double quote, which keeps attribute values inside their double
	 * quotes intact. The apostrophe is left unchanged, and a null string gives "".
	 */
	private static String escape(String s)
	{
		StringBuffer str = new StringBuffer();
		int len = s != null ? s.length() : 0;
		for (int i = 0; i < len; i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '<':
				{
					str.append("&lt;");
					break;
				}
				case '>':
				{
					str.append("&gt;");
					break;
				}
				case '&':
				{
					str.append("&amp;");
					break;
				}
				case '"':
				{
					str.append("&quot;");
					break;
				}
				default:
				{
					str.append(ch);
				}
			}
		}
		return (str.toString());
	} // escape(String):String

}
