package com.dalbemex.aceoffix.wordreader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the data a client posts on save. load() must run first: the other members read the parsed
 * document and the saved result it sets.
 */
public class WordDocumentPHP
{
	private Document	document;			//store the DOM tree for WordDocument
	private NodeList	htmlFields;			//Save the node of tag <HTMLFields>
	private ArrayList	dataRegions;		//save the DataRegion objects
    private String      customSaveResult;
    private int			pageNumber;
    private int         pageCount;
    /**
     * Set by load(). getDataRegions() compares it with the cache size to decide whether to
     * rebuild.
     */
    private int			dataRegionCount;
   
	public WordDocumentPHP() 
	{
		dataRegions = new ArrayList();
		// -1 keeps close() from writing the ShowSelf marker until showPage() sets a positive page
		// number.
		pageNumber=-1;
		pageCount=-1;
	}
	
	/**
	* Load the WordForm in the client browser into this WordDocumentPHP object.
	*/
	public void load(String requestForm)
	{
		try
		{
			//parse the request data passed from client
		    customSaveResult="";	
		  	InputStream in = new ByteArrayInputStream(requestForm.getBytes());
		  	DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		  	// Any DOCTYPE in the posted XML makes the parse fail. The same feature is set again
		  	// for the second parse below.
		  	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	
		  	DocumentBuilder builder 		=  factory.newDocumentBuilder();
		  	Document reqDoc 		=  builder.parse(in);
		  	in.close();
		  	
			//parse DOM object	
		  	if(reqDoc.getElementsByTagName("WordReader").getLength()==0)
		  	{
		  		// The other reader types are told apart only to give a clearer message. Any
		  		// request without a WordReader element fails here.
		  		if(reqDoc.getElementsByTagName("ExcelReader").getLength() > 0)
		  		{
		  			throw new Exception("You should create com.dalbemex.aceoffix.excelreader.Workbook object to get your data.");
		  		}
		  		else if(reqDoc.getElementsByTagName("File1").getLength() > 0)
		  		{
		  			throw new Exception("You should create com.dalbemex.aceoffix.FileRequest object to get your file.");		  			
		  		}
		  		else
		  		{
		  			throw new Exception("An unexpected error occurred.");
		  		}
		  	}
		  	
			// The first child of the root is expected to hold the encoded document text. If it is
			// missing, this fails with a null error.
			Node cdataNode 		= reqDoc.getDocumentElement().getFirstChild();

			String content = cdataNode.getNodeValue();
			
			//decode the WordDocument object			
			String documentContent=Codec.decodeShifted(content);
			
			try
			{
				in 	= new ByteArrayInputStream(documentContent.getBytes());
				factory 	= DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				builder 		 =  factory.newDocumentBuilder();
				document =  builder.parse(in);
				htmlFields = document.getDocumentElement().getElementsByTagName("HTMLFields");
				dataRegionCount = document.getDocumentElement().getElementsByTagName("DataRegion").getLength();
			}
			catch(Exception err)
			{
				// Every parse or decode failure of the inner document ends in this one message,
				// and the cause is dropped.
				throw new Exception("Failed to decode data from WordDocument object.");
			}
		}
	    catch(Throwable err)
	    {
			// Rethrows the original throwable unchecked, so load() needs no throws clause.
			throw sneakyThrow(err);
	    }
	}
	
    public void setCustomSaveResult(String customResult)
    {
        // Escaping ">" keeps the text from closing the "-->" in close() early, e.g. "a>b" becomes
        // "a&gt;b".
        customResult = customResult.replace("<", "&lt;");
        customResult = customResult.replace(">", "&gt;");
        customSaveResult = customResult;
    }

	/**
	 * Get all DataRegion objects of Word document.
	 *
	 * @return ArrayList A java.util.ArrayList type object which contains all of the DataRegion objects of Word document.
	 * @throws UnsupportedEncodingException 
	*/
	public ArrayList getDataRegions() throws UnsupportedEncodingException
	{
		// The list is rebuilt only while it holds fewer entries than the document has. The rebuild
		// clears regions already cached by openDataRegion() and makes new objects for them.
		if(dataRegions.size()<dataRegionCount)
		{
			dataRegions.clear();
			NodeList list = document.getDocumentElement().getElementsByTagName("DataRegion");
			for(int i=0; i < list.getLength(); i++)
			{
				Element nodeDataRegion = (Element)list.item(i);				
				String sDataRegionName = nodeDataRegion.getAttribute("Name");
				DataRegion dataRegion = new DataRegion(nodeDataRegion,sDataRegionName);
				dataRegions.add(dataRegion);
			}
		}
		
		return dataRegions;
	}	
	
   /**
    * Open a DataRegion.
    * @param sDataRegionName The name of the DataRegion you want to open.
    * @return DataRegion The DataRegion with the specified name; an exception is thrown if it does not exist.
    */
	public DataRegion openDataRegion(String sDataRegionName)
	{
		try
		{
			if(sDataRegionName==null || sDataRegionName.length()==0 )
			{
				throw new Exception("The parameter dataRegionName cannot be empty.");
			}
			else if(!sDataRegionName.startsWith("ACE_"))
			{
				// Names are stored with a prefix, so "Table1" is looked up as "ACE_Table1".
				sDataRegionName="ACE_"+sDataRegionName;
			}
			
			//check if we have already parsed the expectant DataRegion
			for(int i=dataRegions.size()-1; i>=0; i--)
			{
				DataRegion dataRegionOne = (DataRegion)dataRegions.get(i);
				if(Codec.decode(dataRegionOne.name).toLowerCase().equals(sDataRegionName.toLowerCase()))
				{
					return dataRegionOne;
				}
			}
			// Only direct children of the root are searched, and names are compared ignoring case.
			Node nodeDataRegion=document.getDocumentElement().getFirstChild();
			while(nodeDataRegion != null)
			{
				
				if(nodeDataRegion.getNodeType() == Node.ELEMENT_NODE)
				{
					String sDataRegionNameOne = ((Element)nodeDataRegion).getAttribute("Name");
					
					if(Codec.decode(sDataRegionNameOne).toLowerCase().equals(sDataRegionName.toLowerCase()))
					{
						DataRegion dataRegionOne = new DataRegion(nodeDataRegion, Codec.encode(sDataRegionName));
						dataRegions.add(dataRegionOne);
						return dataRegionOne;
					}
				}
				
				nodeDataRegion = nodeDataRegion.getNextSibling();
			}
			
			if(nodeDataRegion == null)
			{
				throw new Exception("The DataRegion DataRegionName = \""+
									sDataRegionName+"\" does not exist.");
			}
			else
			{
				return null;
			}
		}

		catch(Throwable err)
		{
			throw sneakyThrow(err);
		}

	}

	/**
	 * Write the WordForm and control data from the current WordDocumentPHP object to the return page.
	 * @return String A string used as the response result for the save action.
	 */
    public String close()
    {
		String result="";
		// showPage(2, 5) adds "<!--Aceoffix_ServerPage_ShowSelf_8EA6_2_5-->". Zero or negative
		// page numbers add nothing.
		if(pageNumber>0)
		{
		    result += "<!--Aceoffix_ServerPage_ShowSelf_8EA6_"+pageNumber+"_"+pageCount+"-->";
		}

		result += "<!--Aceoffix_ServerPage_SaveOK_6E93-->";
		
		// Assumes load() has set customSaveResult to at least "".
		if(customSaveResult.length()>0)
		{
		    result += "<!--Aceoffix_CustomSaveResult_F03E" + customSaveResult+ "-->";
		}

	    return result;
    }
    
    public void showPage(int pageNumber, int pageCount)
    {
    	this.pageNumber=pageNumber;
        this.pageCount=pageCount;
    }
    
    /**
     * Get the data of the specified form field (HTML INPUT tag).
     * @param sName The specified form field name.
     * @return The data of the specified form field.
     */
	public String getFormField(String sName)
	{
		try
		{
			Node nodeFormField=null;
			boolean fieldExist=false;
			// The name is upper-cased before encoding, so "email" matches only a field stored
			// under the encoding of "EMAIL".
			String sFieldName=sName.toUpperCase();			
			sFieldName=Codec.encode(sFieldName);
			if(htmlFields==null)
			{
				throw new Exception("The form field (HTML INPUT tag) whose name is "+
									'"' + sName + '"'+
									" does not exist.");
			}
			
			//search the form fields with a specified name			
			if( htmlFields.getLength()>0 )
			{
				// Only the first HTMLFields element is searched.
				nodeFormField=htmlFields.item(0).getFirstChild();
				while( nodeFormField != null   )
				{
					if(nodeFormField.getNodeType() == Node.ELEMENT_NODE)
					{
						if(sFieldName.equals(((Element)nodeFormField).getAttribute("Name")))
						{
							try
							{
								fieldExist=true;
								return Codec.decode(nodeFormField.getFirstChild().getNodeValue());
							}
							catch(Exception e)
							{
								// A matching field whose value can't be read leaves fieldExist
								// true, so the method returns "" instead of throwing.
								break;
							}
						}
					}

					nodeFormField = nodeFormField.getNextSibling();
				}
			}			
			if(!fieldExist)
				throw new Exception("The form field (HTML INPUT tag) whose name is "+
									'"' + sName + '"'+
									" does not exist.");
			return "";
		}
		catch(Throwable err)
		{
			throw sneakyThrow(err);
		}
	}

	// rethrows the original exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
