package com.dalbemex.aceoffix.wordwriter;

import com.dalbemex.aceoffix.XmlSerializer;
import com.dalbemex.aceoffix.xafletrt.Server;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The cells in a row.
 */
public class Cell {

	private Document	document;			//store the DOM tree for WordDocument
	private Element		cell;
	private Element		parent;

	protected String	m_value;
	protected int		m_Row;
	protected int		m_Col;

	private Font				font;
	private ParagraphFormat		paragraphFormat;
	private Shading				shading;
	private WdCellVerticalAlignment		verticalAlignment;
	private Border				border;	
	
	/**
	 * Appends its own Cell element to the table element as soon as it is built.
	 */
	Cell(Document doc, Element tableElement, int row, int col)
	{
		document = doc;

		parent=tableElement;

		m_value="";

		m_Row=row;
		m_Col=col;
		
		font=null;
		paragraphFormat=null;
		shading=null;
		verticalAlignment = WdCellVerticalAlignment.wdCellAlignVerticalTop;
		border=null;
		
		cell = document.createElement("Cell");
		cell.setAttribute("Row", String.valueOf(row));
		cell.setAttribute("Col", String.valueOf(col));
		parent.appendChild(cell);
	}
	
	/**
	 * Set the text in a cell of a table.
	 * 
	 * @param value The text in a cell of a table.
	 */
	public void setValue(String value) 
	{
		try
		{
			if(value.equals(""))
			{
				// An empty value is sent as the marker "~E$", not as an empty attribute.
				m_value="~E$";
			}
			else
			{
				m_value=value;
				String fileName="";
				String filePath="";
			
				String fileSpecified=XmlSerializer.getTaggedFile(value);
				if(!fileSpecified.equals(""))
				{
					int pos=fileSpecified.indexOf(":\\");
					if(pos<0)
					{
						pos=fileSpecified.indexOf("file://");
					}
					
					if(pos>=0)
					{
						filePath=fileSpecified;
						pos=fileSpecified.indexOf("file://");
						if(pos>=0)
						{
							filePath=filePath.substring("file://".length());
							fileName=filePath.substring(filePath.lastIndexOf("/")+1);						
						}
						else
						{
							fileName=fileSpecified.substring(fileSpecified.lastIndexOf("\\")+1);
						}
					
						File file=new File(filePath); 
						// Throws if the server file is missing, before any attribute is written.
						if(!file.exists())
						{
							throw new Exception("The file \""+filePath+
												"\" on the server disk does not exist.");
						}
					
					
						String query="file="+filePath+"&contenttype=application/octet-stream"+"&filename="+fileName;
						Server.openedDiskFiles.add(filePath);
					
						String sOpenFileParam=XmlSerializer.encodeViewState(query);			
						// Swaps the Base64 characters "+", "/" and "=" for "-A", "-S" and "-X" so
						// the id can sit in a query string.
						sOpenFileParam=sOpenFileParam.replace("+","-A");
						sOpenFileParam=sOpenFileParam.replace("/","-S");
						sOpenFileParam=sOpenFileParam.replace("=","-X");
						// Replaces only the file part of the value with the server-page link. Any
						// text around it is kept.
						m_value=value.replace(fileSpecified,"{AceServerPage}?aop=opendiskdoc&id="+sOpenFileParam);
					}
				}
			}

			m_value = XmlSerializer.encodeBase64(m_value);
			cell.setAttribute("Value", m_value);
		}
		catch(Throwable err)
		{
			throw sneakyThrow(err);
		}
	}

    /**
    * Gets the Font object that represents the font of the cell.
    *
    * @return Font An object that represents the font of the cell.
    */
    public Font getFont()
    {
        // Created once and cached, because each new Font appends another child element to the
        // cell.
        if(font==null)
			font=new Font(document, cell);
		
		return font;
    }

    /**
    * Returns a ParagraphFormat object that represents the paragraph formatting for the cell.
    *
    * @return ParagraphFormat An object that represents paragraph formatting.
    */
    public ParagraphFormat getParagraphFormat()
    {
        if(paragraphFormat==null)
			paragraphFormat=new ParagraphFormat(document, cell);
		
		return paragraphFormat;
    }

	/**
    * Returns a shading object that represents the shading properties of the cell.
    *
    * @return Shading An object that represents the shading properties of the cell.
    */
    public Shading getShading()
    {
		if(shading==null)
			shading=new Shading(document, cell);
		
		return shading;
    }

	/**
    * Gets a Border object which represents the border of the cell.
    * @return Border Represents the border of the cell.
    */
    public Border getBorder()
    {
		if(border==null)
			border=new Border(document, cell);
		
		return border;
    }

    /**
    * Sets the vertical alignment of text in a table cell.
    * @param v The vertical alignment setting for the cell.
    */
    public void setVerticalAlignment(WdCellVerticalAlignment v)
    {
		verticalAlignment=v;
		String value="0";
		switch(verticalAlignment)
		{
		case wdCellAlignVerticalTop:value="0";break;
		case wdCellAlignVerticalCenter:value="1";break;
		// The mapping is explicit, not by ordinal: Bottom is written as "3", not "2".
		case wdCellAlignVerticalBottom:value="3";break;
		}
		cell.setAttribute("VerticalAlignment", value);
    }
    
	/**
    * Merge this cell to the cell specified by the row and col parameters.
    */
	public void mergeTo(int row, int col)
	{
    	// Adds a separate Cell element before this one, carrying this cell's position and the
    	// merge target. Every call adds one more element.
    	Element node = document.createElement("Cell");
    	node.setAttribute("Row", String.valueOf(m_Row));
    	node.setAttribute("Col", String.valueOf(m_Col));
		parent.insertBefore(node, cell);
		node.setAttribute("MergeToRow", String.valueOf(row));
		node.setAttribute("MergeToCol", String.valueOf(col));
    }

	// rethrows the original exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
