package com.dalbemex.aceoffix.wordreader;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>Each instance of this class refers to a Word table.</p>
 */
public class Table{
	private int index;
	private int columnsCount;
	private int rowsCount;
	private Node node;
	private ArrayList cells = null;

	Table(Node tableNode){
		node = tableNode;
		// Index, ColsCount and RowsCount must all be numeric attributes or construction throws
		// NumberFormatException.
		index = Integer.parseInt(((Element)node).getAttribute("Index"));
		columnsCount = Integer.parseInt(((Element)node).getAttribute("ColsCount"));
		rowsCount = Integer.parseInt(((Element)node).getAttribute("RowsCount"));
	}

	/**
	 * Returns the table index.
	 * @return int type.
	 */
	public int getIndex(){
		return index;
	}

	/**
	 * Returns the number of the columns in the table.
	 * @return int type.
	 */
	public int getColumnsCount(){
		return columnsCount;
	}

	/**
	 * Returns the number of the rows in the table.
	 * @return int type.
	 */
	public int getRowsCount(){
		return rowsCount;
	}

	/**
	 * Returns an ArrayList of the cells in the table.
	 * @return ArrayList type.
	 */
	public ArrayList getCells(){
		if(cells==null){
			cells = new ArrayList();
			// Descendant search: Cell elements of tables nested inside this one are included too.
			NodeList nodeList=((Element)node).getElementsByTagName("Cell");
			if(nodeList!=null){
				Node cellNode;
				for(int i=0;i<nodeList.getLength();i++){
					cellNode=nodeList.item(i);
					Cell cell = new Cell(cellNode);
					cells.add(cell);
				}
			}
		}
		return cells;
	}

	/**
	 * Opens a cell in the table by row index and column index.
	 * @param rowIndex The row index of the cell you want to open.
	 * @param columnIndex The column index of the cell you want to open.
	 * @return Cell type.
	 * @throws Exception if the cell does not exist.
	 */
	public Cell openCellRC(int rowIndex,int columnIndex){
		Cell retCell;
		try{
			if(rowIndex<=0 || columnIndex<=0){
				throw new Exception("row = \"" + rowIndex + "\"，col = \"" + columnIndex + "\" 的单元格不存在。");
			}
			boolean found=false;
			int q =0;
			// The search runs from the end, so if several cells share a row and column, the last
			// one in document order is returned. q keeps the matching position after the break.
			for(q=getCells().size()-1;q>=0;--q){
				Cell cell=(Cell)cells.get(q);
				if(cell.rowIndex==rowIndex && cell.columnIndex==columnIndex){
					found=true;
					break;
				}
			}
			if(!found){
				throw new Exception("row = \"" + rowIndex + "\"，col = \"" + columnIndex + "\" 的单元格不存在。");
			}
			retCell = (Cell)cells.get(q);
		}catch(Throwable thrown){
			throw sneakyThrow(thrown);
		}
		return retCell;
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
