package com.dalbemex.aceoffix.wordwriter;

import com.dalbemex.aceoffix.XmlSerializer;

import java.io.UnsupportedEncodingException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A replaceable text tag in a Word document specified by users.
 */
public class DataTag
{
	
	private Document document;
	private Element element;
	
	protected String name;
	protected String value;
	
	private Font				font;
	private ParagraphFormat		paragraphFormat;
	private Shading				shading;
	
	/**
	 * Creates a new DataTag object.
	 * @param doc
	 * @param tagName
	 */
	DataTag(Document doc, String tagName)
	{
		name=tagName;
		value="";
		
		document=doc;
		
		font=null;
		paragraphFormat=null;
		shading=null;
		
		element = document.createElement("DataTag");
		element.setAttribute("Name", name);
		// Appends its DataTag element to the root as soon as it is built.
		document.getDocumentElement().appendChild(element);
	}
	
	/**
	 * Gets the name of a DataTag.
	 * @throws UnsupportedEncodingException
	 */
	public String getName() throws UnsupportedEncodingException
	{
		// Returns the whole decoded name. Unlike DataRegion.getName(), no leading characters are
		// removed.
		return XmlSerializer.decodeBase64(name);
	}
	
	/**
	 * Set value of this DataTag object.
	 * @param text
	 * @throws UnsupportedEncodingException
	 */
	public void setValue(String text) throws UnsupportedEncodingException
	{
		if(text.equals(""))
		{
			// An empty text is sent as the marker "~E$".
			text="~E$";
		} 
		value=XmlSerializer.encodeBase64(text);
		element.setAttribute("Value", value);
	}
	
	/**
     * Gets the Font object that represents the font of the DataTag.
     * @return Font An object that represents the font of the DataTag.
     */
    public Font getFont()
    {
        // Cached so that only one Font child is appended to the tag element.
        if(font==null)
			font=new Font(document, element);
			
		return font;
    }

    /**
     * Returns a ParagraphFormat object that represents the paragraph formatting for the specified DataTag.
     * @return ParagraphFormat An object that represents paragraph formatting.
     */
    public ParagraphFormat getParagraphFormat()
    {
        if(paragraphFormat==null)
			paragraphFormat=new ParagraphFormat(document, element);
			
		return paragraphFormat;
    }
    
    /**
     * Returns a shading object that represents the shading properties of the DataTag.
     * @return Shading An object that represents the shading properties of the DataTag.
     */
    public Shading getShading()
    {
		if(shading==null)
			shading=new Shading(document, element);
		
		return shading;
    }
}
