/*
 * Reads a Word document payload posted to a servlet and writes the reply the client reads when
 * saving ends. The constructor parses the request body, requires a WordReader element, and decodes
 * the text of the root's first child with Codec.decodeShifted. It then parses that text again as
 * the document used by every lookup. getDataRegions and openDataRegion share the dataRegions
 * cache. showPage and setCustomSaveResult only store values that close later writes as HTML
 * comment markers, so they must be called before close.
 */
package com.dalbemex.aceoffix.wordreader;

import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Each instance of this class refers to a Word document record.</p>
 */

public class WordDocument{
	/**
	 * Holds every HTMLFields element in the inner document; getFormField scans only the first.
	 */
	private NodeList formFields;
	private Document document;
	private ArrayList dataRegions=new ArrayList();
	private HttpServletRequest request;
	private HttpServletResponse response;
	private String customSaveResult;
	/**
	 * Both values stay -1 until showPage is called; close adds no page marker while pageNumber is
	 * not positive.
	 */
	private int pageNumber;
	private int pageCount;
	/**
	 * Counted once, in the constructor; getDataRegions compares the cache size with it to decide
	 * whether to rebuild.
	 */
	private int dataRegionCount;
	/**
	 * Reads the Word document data posted in the request.
	 */
	public WordDocument(HttpServletRequest req,HttpServletResponse res){
		try{
			request = req;
			response=res;

			pageNumber=-1;
			pageCount=-1;

			req.setCharacterEncoding("utf-8");

			customSaveResult="";

			ServletInputStream input = request.getInputStream();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// With this feature set, parsing fails on any body that holds a DOCTYPE declaration.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document requestDocument = builder.parse(input);
			input.close();
			// When no WordReader element is present, the error names the reader class that fits
			// the tag that was found.
			if(requestDocument.getElementsByTagName("WordReader").getLength()==0){
				if(requestDocument.getElementsByTagName("ExcelReader").getLength()>0){
					throw new Exception("You should create com.dalbemex.aceoffix.excelreader.Workbook object to get your data.");
				}else if(requestDocument.getElementsByTagName("File1").getLength()>0){
					throw new Exception("You should create com.dalbemex.aceoffix.FileRequest object to get your file.");
				}else{
					throw new Exception("An unexpected error occurred.");
				}
			}
			// The root's first child must be the text node carrying the encoded payload; any other
			// child gives a different value here.
			Node dataNode=requestDocument.getDocumentElement().getFirstChild();
			String content=Codec.decodeShifted(dataNode.getNodeValue());
			try
			{
				// getBytes uses the platform default charset, which the inner parse then reads.
				ByteArrayInputStream  in = new ByteArrayInputStream(content.getBytes());
				factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				builder = factory.newDocumentBuilder();
				this.document = builder.parse(in);
			}
			catch(Exception er)
			{
				// Any inner parse error is reported with this single message, and the underlying
				// exception is not attached.
				throw new Exception("Failed to decode data from WordDocument object.");
			}
			this.formFields=this.document.getDocumentElement().getElementsByTagName("HTMLFields");
			// getElementsByTagName counts DataRegion elements at any depth below the root.
			NodeList nodeList=this.document.getDocumentElement().getElementsByTagName("DataRegion");
			this.dataRegionCount=nodeList.getLength();

		}catch(Throwable thrown){
			throw sneakyThrow(thrown);
		}
	}

	public void setCustomSaveResult(String customSaveResult){
		// Escaping < and > stops the value from ending the comment marker that close writes. For
		// example, a-->b becomes a--&gt;b. A null argument throws NullPointerException.
		this.customSaveResult=customSaveResult.replace("<","&lt;").replace(">","&gt;");
	}

	public ArrayList getDataRegions() throws UnsupportedEncodingException
	{
		// The cache is rebuilt only when it holds fewer entries than dataRegionCount. For example,
		// with a count of 3 and one region cached by openDataRegion, the cache is cleared and
		// refilled with all 3 in document order. That replaces the object openDataRegion returned.
		// Once the cache is full, later calls return the same list.
		if(dataRegions.size()<this.dataRegionCount)
		{
			dataRegions.clear();
			NodeList nodeList=document.getDocumentElement().getElementsByTagName("DataRegion");
			for(int q=0;q<nodeList.getLength();q++)
			{
				Node dataRegionNode=nodeList.item(q);
				String dataRegionName=((Element)dataRegionNode).getAttribute("Name");
				DataRegion dataRegion=new DataRegion(dataRegionNode,dataRegionName);
				dataRegions.add(dataRegion);
			}
		}
		return dataRegions;
	}



	/**
	 * Open a DataRegion.
	 * @param dataRegionName The name of the DataRegion.
	 * @return A DataRegion object.
	 * @throws Exception The DataRegion name should be valid.
	 */
	public DataRegion openDataRegion(String dataRegionName)
	{
		try
		{
			if(dataRegionName==null || dataRegionName.length()==0)
			{
				throw new Exception("The parameter dataRegionName cannot be empty.");
			}

			// The prefix check is case-sensitive, so "Sales" and "ACE_Sales" find the same region,
			// while "ace_Sales" becomes "ACE_ace_Sales". The name comparison below ignores case by
			// lower-casing both sides.
			if (!dataRegionName.startsWith("ACE_"))
			{
    			dataRegionName = "ACE_" + dataRegionName;
			}

			// The cache is searched first, newest entry first.
			for(int q=dataRegions.size()-1;q>=0;q--)
			{
				DataRegion dataRegion=(DataRegion)dataRegions.get(q);
				if(Codec.decode(dataRegion.name).toLowerCase().equals(dataRegionName.toLowerCase()))
				{
					return dataRegion;
				}
			}
			// Only direct children of the root are scanned here, whereas getDataRegions matches
			// regions at any depth.
			Node dataRegionNode=document.getDocumentElement().getFirstChild();


			while(dataRegionNode!=null)
			{
				if(dataRegionNode.getNodeType()==Node.ELEMENT_NODE)
				{
					String curName=((Element)dataRegionNode).getAttribute("Name");
					curName=Codec.decode(curName);

					if(curName.toLowerCase().equals(dataRegionName.toLowerCase()))
					{
						// The stored name is the encoded lookup name, with its prefix as written
						// here, rather than the Name attribute. getName therefore returns the
						// caller's spelling with its first four characters removed.
						DataRegion dataRegion=new DataRegion(dataRegionNode,Codec.encode(dataRegionName));
						dataRegions.add(dataRegion);
						return dataRegion;
					}
				}
				dataRegionNode=dataRegionNode.getNextSibling();
			}
			// The loop ends only when dataRegionNode is null, so reaching this point always
			// throws.
			if(dataRegionNode==null)
			{
    			throw new Exception("The DataRegion DataRegionName = \"" + dataRegionName + "\" does not exist.");
			}
			return null;
		}catch(Throwable thrown){
			throw sneakyThrow(thrown);
		}

	}

	/**
	 * Saves the document and shows the current page.
	 */
	public void close(){
		String ret="";
		// A page marker is added only after showPage was called with a positive page number.
		if(pageNumber>0){
			// The marker carries the page number and page count; for example, showPage(2,5) ends
			// the marker with _2_5-->.
			ret+="<!--Aceoffix_ServerPage_ShowSelf_8EA6_" + pageNumber + "_" + pageCount + "-->";
		}
		ret+="<!--Aceoffix_ServerPage_SaveOK_6E93-->";
		if(customSaveResult.length()>0){
			ret+="<!--Aceoffix_CustomSaveResult_F03E"+customSaveResult+"-->";
		}
		try{
			// If getWriter throws, for example because the output stream was already taken, the
			// same text is written as platform-default bytes to the output stream. Neither stream
			// is flushed or closed here.
			PrintWriter writer = response.getWriter();
			writer.print(ret);
		}catch(Exception er){
			try{
				ServletOutputStream output = response.getOutputStream();
				output.write(ret.getBytes());
			}catch(Exception writeError){
				throw sneakyThrow(writeError);
			}
		}

	}

	public void showPage(int pageNumber,int pageCount){
		this.pageNumber=pageNumber;
		this.pageCount=pageCount;
	}

	/**
	 * Gets the string value of the web form field.
	 * @param formFieldName The name of the web form field.
	 * @return The string value of the form field.
	 * @throws Exception The form field name should be valid.
	 */
	public String getFormField(String formFieldName)
	{
		try
		{
			boolean fieldFound=false;
			// The name is upper-cased before Codec.encode is applied, so the match is exact against the
			// stored Name attribute. A null name throws NullPointerException.
			String encodedName=Codec.encode(formFieldName.toUpperCase());
			Node fieldNode;
			if(formFields==null)
			{
    			throw new Exception("The form field (HTML INPUT tag) whose name is \"" + formFieldName+ "\" does not exist.");
			}
			if (formFields.getLength() > 0)
			{
				// Only the direct element children of the first HTMLFields element are checked,
				// comparing Name with the encoded name exactly.
				fieldNode = formFields.item(0);
				fieldNode = fieldNode.getFirstChild();
				while (fieldNode != null)
				{
					if (fieldNode.getNodeType() == Node.ELEMENT_NODE)
					{
						String tempValue = ((Element) fieldNode).getAttribute("Name");
						if (encodedName.equals(tempValue))
						{
							try
							{
								fieldFound=true;
								// If the field has no child node, the exception is caught and the
								// loop breaks with fieldFound already true. The method then
								// returns "" instead of throwing.
								return Codec.decode(fieldNode.getFirstChild().getNodeValue());
							}
							catch (Exception er)
							{
								break;
							}
						}
					}
					fieldNode = fieldNode.getNextSibling();
				}
			}

			if(!fieldFound)
			{
    			throw new Exception("The form field (HTML INPUT tag) whose name is \"" + formFieldName+ "\" does not exist.");
			}
			return "";
		}
		catch(Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}

	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged.
		// The RuntimeException return type lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}
}
