package com.dalbemex.aceoffix.wordwriter;

import com.dalbemex.aceoffix.XmlSerializer;
import com.dalbemex.aceoffix.xafletrt.Server;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A section of the Word document specified by users.
 */
public class DataRegion 
{
	private Document document;
	private Element element;

	protected String name;
	private String value;
	private boolean editing;
	private boolean submitAsFile;
	private ArrayList tables;	
	
	private Font				font;
	private ParagraphFormat		paragraphFormat;
	private Shading				shading;

	/**
	 * regionName is written to the Name attribute unchanged, so it is expected in the encoded form
	 * that getName() decodes.
	 */
	DataRegion(Document doc, String regionName)
	{
		tables=new ArrayList();

		name=regionName;
		value="";
		editing=false;
		submitAsFile=false;

		document=doc;

		font=null;
		paragraphFormat=null;
		shading=null;
		
		element = document.createElement("DataRegion");
		element.setAttribute("Name", name);
		document.getDocumentElement().appendChild(element);
	}

	/**
	 * Gets the name of a DataRegion.
	 * @return The name of a DataRegion.
	 * @throws UnsupportedEncodingException
	 */
	public String getName() throws UnsupportedEncodingException
	{
		String decodedName = XmlSerializer.decodeBase64(name);
		// Drops the "ACE_" prefix that openDataRegion and createDataRegion add.
		return decodedName.substring(4);
	}

	/**
	 * Get the Editing property value of this DataRegion. Returns true if the document allows a user to fill in the DataRegion.
	 * @return boolean Returns true if the document allows a user to fill in the DataRegion.
	 */
	public boolean getEditing()
	{
		return editing;
	}

	/**
	 * Set the Editing property value of this DataRegion. True if the document allows a user to fill in the DataRegion.
	 * @param value True if the document allows a user to fill in the DataRegion.
	 */
	public void setEditing(boolean value)
	{
		editing=value;
		element.setAttribute("Editing", editing?"true":"false");
	}

	/**
	 * Gets a value that specifies whether this DataRegion should be submitted as an attached file to the server.
	 * @return Returns true if this DataRegion should be submitted as an attached file to the server.
	 */
	public boolean getSubmitAsFile()
	{
		return submitAsFile;
	}

	/**
	 * Sets a value that specifies whether this DataRegion should be submitted as an attached file to the server.
	 * @param value True if this DataRegion should be submitted as an attached file to the server.
	 */
	public void setSubmitAsFile(boolean value)
	{
		submitAsFile=value;
		element.setAttribute("SubmitAsFile", submitAsFile?"true":"false");
	}

	/**
	 * Set the text to be the content of the DataRegion.
	 * @param value The content of the DataRegion.
	 */
	public void setValue(String value) 
	{
		try
		{
			// Once a table is opened or created, the value can't be set, because a value would
			// replace the tables.
			if(tables.size()>0)
			{
				throw new Exception("You cannot set the value of this DataRegion after open a table of this DataRegion, or the table will be removed.");
			}
			
			if(value.equals(""))
			{
				// Stored as "~E$", so a later openTable() sees a value that is not "" and throws.
				this.value="~E$";
			}
			else
			{
				this.value = value;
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
						if(!file.exists())
						{
							throw new Exception("The file \""+filePath+
												"\" on the server disk does not exist.");
						}
					
					
						String query="file="+filePath+"&contenttype=application/octet-stream"+"&filename="+fileName;
						Server.openedDiskFiles.add(filePath);
					
						String sOpenFileParam=XmlSerializer.encodeViewState(query);			
						sOpenFileParam=sOpenFileParam.replace("+","-A");
						sOpenFileParam=sOpenFileParam.replace("/","-S");
						sOpenFileParam=sOpenFileParam.replace("=","-X");
						// Only the file part is replaced with the server-page link. Surrounding
						// text stays.
						this.value=value.replace(fileSpecified,"{AceServerPage}?aop=opendiskdoc&id="+sOpenFileParam);
					}
				}
			}
			
			element.setAttribute("Value", XmlSerializer.encodeBase64(this.value));
		}
		catch(Throwable err)
		{
			throw sneakyThrow(err);
		}
		
	}

    /**
    * Returns a Font object that represents the font of the DataRegion.
    *
    * @return Font An object that represents the font of the DataRegion.
    */
    public Font getFont()
    {
        // Cached so that only one Font child is appended to the region element.
        if(font==null)
			font=new Font(document, element);
			
		return font;
    }

    /**
    * Returns a ParagraphFormat object that represents the paragraph formatting for the specified DataRegion.
    *
    * @return ParagraphFormat An object that represents paragraph formatting.
    */
    public ParagraphFormat getParagraphFormat()
    {
        if(paragraphFormat==null)
			paragraphFormat=new ParagraphFormat(document, element);
			
		return paragraphFormat;
    }

    final void setInsertPosition(DataRegionInsertType insertType, String relativeDataRegionName)
    {
        // String.valueOf on the enum writes its name ("Before" or "After"), not its ordinal.
        element.setAttribute("InsertType", String.valueOf(insertType));
        element.setAttribute("RelativeDataRegionName", relativeDataRegionName);
    }

    /**
    * Returns a shading object that represents the shading properties of the DataRegion.
    *
    * @return Shading An object that represents the shading properties of the DataRegion.
    */
    public Shading getShading()
    {
		if(shading==null)
			shading=new Shading(document, element);
		
		return shading;
    }

	/**
	 * Opens a table of the DataRegion specified by index.
	 * @param index The index of the table in a DataRegion.
	 * @return Table
	 */
	public Table openTable(int index) 
	{
		try
		{
			// Tables are allowed only while no value is set, or while the value is wrapped in
			// [word]...[/word] in any letter case.
			if(value.equals("")||(value.toLowerCase().startsWith("[word]")&&value.toLowerCase().endsWith("[/word]")))
			{
				if(tables.size()>0)
				{
					// Returns an already-opened table with the same index instead of adding a
					// second Table element.
					for(int i=tables.size()-1; i>=0; i--)
					{
						Table t=(Table)tables.get(i);
						if(t.getIndex()==index)
						{
							return t;
						}
					}						
				}
				
				Table table=new Table(document, element, index);	
				tables.add(table);
				return table;
			}
			else
			{
				throw new Exception("This DataRegion has been assigned a value. Any table of this DataRegion do not exist.");
			}
		}
		catch(Throwable err)
		{
			throw sneakyThrow(err);
		}
	}

	/**
	 * Create a new table of the DataRegion.
	 * @param rowCount The number of rows in the created Table object.
	 * @param colCount The number of columns in the created Table object.
	 * @param behavior The autofit behavior of the created Table object.
	 * @return Table
	 */
	public Table createTable(int rowCount, int colCount, WdAutoFitBehavior behavior)
	{
		// Created tables use index -1 and are not looked up by openTable().
		Table table=new Table(document, element, -1);	
		table.setDimensions(rowCount, colCount, behavior);
		tables.add(table);	
		return table;
	}

	public void selectStart()
	{
	    // Shares the Select attribute with selectEnd(). The last call wins.
	    element.setAttribute("Select", "start");
	}

    public void selectEnd()
    {
    	element.setAttribute("Select", "end");
    }

	// rethrows the original exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
