package com.dalbemex.aceoffix.wordreader;

import org.apache.commons.codec.binary.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Each instance of this class refers to a Word DataRegion.</p>
 */
public class DataRegion
{
	public String name;
	private String value;
	private ArrayList tables=null;
	private ArrayList shapes=null;
	private Node node;

	/**
	 * encodedName is kept as given and passed through Codec.decode only when the name is read.
	 */
	public DataRegion(Node regionNode,String encodedName) throws UnsupportedEncodingException
	{
		name = encodedName;
		node = regionNode;
		value = "";
		String dataValue = ((Element)node).getAttribute("Value");
		if(dataValue!=null){
			value = Codec.decode(dataValue);
		}
	}


	public String getName() throws UnsupportedEncodingException
	{
		// strip the "ACE_" prefix
		String decodedName = Codec.decode(name);
		// Math.min keeps substring in range: "ACE_Total" gives "Total", and a decoded name shorter
		// than four characters gives "".
		return decodedName.substring(Math.min(4, decodedName.length()));
	}
	public String getValue()
	{
		return value;
	}

	/**
	 * Returns a byte array of the file in the FileDataRegion.
	 * @return byte[] type.
	 */
	public byte[] getFileBytes(){
		// The node must have a child holding the Base64 text; without one this throws
		// NullPointerException.
		String base64Str = node.getFirstChild().getNodeValue();
		byte[] byteArray;
		try{
			byteArray = Base64.decodeBase64(base64Str);
		}catch(Exception e){
			// A decode failure returns null instead of throwing, so callers must check the result.
			byteArray = null;
		}
		return byteArray;
	}

	/**
	 * Returns an ArrayList of the tables in the DataRegion.
	 * @return ArrayList type.
	 */
	public ArrayList getTables(){
		if(tables==null){
			tables = new ArrayList();
			// Lists are filled once on first call and cached. Only the first Tables or Shapes
			// element found at any depth is read.
			NodeList tablesList=((Element) node).getElementsByTagName("Tables");
			if (tablesList.getLength() > 0){
				NodeList tableNodes = tablesList.item(0).getChildNodes();
				Node tableNode;
				if(tableNodes.getLength()>0){
					for(int i = 0; i < tableNodes.getLength(); i++){
						tableNode = tableNodes.item(i);
						Table table = new Table(tableNode);
						tables.add(table);
					}
				}
			}
		}
		return tables;
	}

	/**
	 * Returns an ArrayList of the shapes in the DataRegion.
	 * @return ArrayList type.
	 */
	public ArrayList getShapes(){
		if(shapes==null){
			shapes = new ArrayList();
			NodeList shapesList=((Element)node).getElementsByTagName("Shapes");
			if (shapesList.getLength() > 0){
				NodeList shapeNodes=shapesList.item(0).getChildNodes();
				Node shapeNode;
				if(shapeNodes.getLength()>0){
					for(int i = 0; i < shapeNodes.getLength(); i++){
						shapeNode = shapeNodes.item(i);
						Shape shape = new Shape(shapeNode);
						shapes.add(shape);
					}
				}
			}
		}
		return shapes;
	}

	/**
	 * Opens a table in the DataRegion by table index.
	 * @param tableIndex The table index in the DataRegion.
	 * @return Table type.
	 * @throws Exception if the table does not exist.
	 */
	public Table openTable(int tableIndex){
		Table retTable;
		try{
			// Table indexes are 1-based; 0, negatives and values past the list size throw.
			if(tableIndex > getTables().size() || tableIndex <= 0){
    			throw new Exception("The table index = \"" + tableIndex + "\" does not exist.");
			}
			retTable = (Table)tables.get(tableIndex - 1);
		}catch(Throwable thrown){
			throw sneakyThrow(thrown);
		}
		return retTable;
	}

	/**
	 * Opens a Shape object in the DataRegion by shape index.
	 * @param shapeIndex The shape index in the DataRegion.
	 * @return Shape type.
	 * @throws Exception if the shape does not exist.
	 */
	public Shape openShape(int shapeIndex){
    	Shape retShape;
    	try{
			if(shapeIndex > getShapes().size() || shapeIndex<=0){
				throw new Exception("The shape index = \"" + shapeIndex + "\" does not exist.");
			}
		retShape = (Shape)shapes.get(shapeIndex-1);
    	}catch(Throwable thrown){
    		throw sneakyThrow(thrown);
    	}
    	return retShape;
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
