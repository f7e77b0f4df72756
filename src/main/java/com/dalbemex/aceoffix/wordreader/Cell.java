package com.dalbemex.aceoffix.wordreader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Each instance of this class refers to a Word table cell.</p>
 */
public class Cell{
	/**
	 * Cell data is read from the R, C and V attributes of the element.
	 */
	private Node element;
	int rowIndex;
	int columnIndex;
	private String value;
	private ArrayList shapes = null;

	Cell(Node cellNode){
		element=cellNode;

		// A missing or non-numeric R or C attribute makes parseInt throw NumberFormatException, so
		// the cell cannot be built.
		rowIndex = Integer.parseInt(((Element)element).getAttribute("R"));
		columnIndex = Integer.parseInt(((Element)element).getAttribute("C"));
		value = ((Element)element).getAttribute("V");

	}

	/**
	 * Returns an ArrayList of the shapes in the cell.
	 * @return ArrayList type.
	 */
	public ArrayList getShapes(){
		// The list is built once on first use and reused after that.
		if(shapes==null){
			shapes = new ArrayList();
			NodeList shapesList=((Element)element).getElementsByTagName("Shapes");
			// getElementsByTagName searches all descendants, so the first Shapes element at any
			// depth is used. Each of its child nodes must be an element with a numeric Index
			// attribute, or Shape construction throws.
			if (shapesList.getLength() > 0){
				NodeList shapeNodes=shapesList.item(0).getChildNodes();
				Node shapeNode;
				if(shapeNodes.getLength()>0){
					for(int i=0;i < shapeNodes.getLength();i++){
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
	 * Returns the value of the cell.
	 * @return String type.
	 * @throws UnsupportedEncodingException If the value cannot be decoded.
	 */
	public String getValue() throws UnsupportedEncodingException
	{
		return Codec.decode(value);
	}

	/**
	 * Returns the row index of the cell.
	 * @return int type. The row index always starts at 1 in Word.
	 */
	public int getRowIndex(){
		return rowIndex;
	}

	/**
	 * Returns the column index of the cell.
	 * @return int type. The column index always starts at 1 in Word.
	 */
	public int getColumnIndex(){
		return columnIndex;
	}

	/**
	 * Opens a Shape object in the cell by shape index.
	 * @param shapeIndex The shape index in the cell.
	 * @return Shape type.
	 * @throws Exception if the shape does not exist.
	 */
	public Shape openShape(int shapeIndex){
		Shape retShape;
		try{
			// Shape indexes are 1-based: index 1 maps to list position 0, and 0 or anything past
			// the size is rejected.
			if(shapeIndex>getShapes().size() || shapeIndex<=0){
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
		// Returning RuntimeException only lets callers write "throw"; that statement never runs
		// because this method always throws.
		throw (T) thrown;
	}
}
