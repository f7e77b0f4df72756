/*
 * Wraps one sheet element of a parsed DOM document and serves its cells and tables. The
 * constructor decodes the first DataValues element into a grid: a range address plus base64 UTF-8
 * Values and Texts attributes, each split on CRLF into one line per row, which Cell and Table then
 * index by tab field. getCells and getTables build objects for every Cell or Table descendant. The
 * openBy methods look up defined names, first in those same lists and then among direct element
 * children, and cache what they find. openCell and openTable build objects from A1-style addresses
 * after range checks.
 */
package com.dalbemex.aceoffix.excelreader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import lombok.SneakyThrows;

public class Sheet
{
  protected String name;
  private Node root;
  private ArrayList cells;
  private ArrayList tables;
  private int cellCount;
  private int tableCount;
  /**
   * Null when the sheet has no DataValues element.
   */
  CellRange dataRange;
  /**
   * One entry per grid row, each a tab-separated line, and the same index in values and texts
   * refers to the same row.
   */
  String[] values;
  String[] texts;
  
  Sheet(Node sheetNode, String name)
    throws UnsupportedEncodingException
  {
    this.cells = new ArrayList();
    this.tables = new ArrayList();
    this.name = name;
    this.root = sheetNode;
    // Counts include all descendants, not just direct children, and are taken once here. getCells
    // and getTables compare against them to decide whether to rebuild.
    this.cellCount = ((Element)this.root).getElementsByTagName("Cell").getLength();
    this.tableCount = ((Element)this.root).getElementsByTagName("Table").getLength();
    this.dataRange = null;
    
    NodeList localNodeList;
    if ((localNodeList = ((Element)this.root).getElementsByTagName("DataValues")).getLength() > 0)
    {
      Node localNode = localNodeList.item(0);
      this.dataRange = new CellRange(((Element)localNode).getAttribute("RangeAddress"));
      // The -1 limit keeps a trailing empty line, so text ending in CRLF still yields a final
      // empty row entry.
      this.values = CellRange.decodeBase64Utf8(((Element)localNode).getAttribute("Values")).split("\r\n", -1);
      this.texts = CellRange.decodeBase64Utf8(((Element)localNode).getAttribute("Texts")).split("\r\n", -1);
    }
  }
  
  public String getName()
    throws UnsupportedEncodingException
  {
    // The name is stored raw and decodeBase64Utf8 is applied on every call.
    return CellRange.decodeBase64Utf8(this.name);
  }
  
  public ArrayList getCells()
    throws UnsupportedEncodingException
  {
    // Rebuilds only while the list holds fewer entries than the count taken in the constructor.
    // The clear drops cells cached by openCellByDefinedName, so the rebuilt list holds each node
    // once.
    if (this.cells.size() < this.cellCount)
    {
      this.cells.clear();
      
      NodeList cellNodes = ((Element)this.root).getElementsByTagName("Cell");
      for (int i = 0; i < cellNodes.getLength(); i++)
      {
        Node cellNode = cellNodes.item(i);
        String encodedName = ((Element)cellNode).getAttribute("DefinedName");
        // Defined names arrive base64-encoded and are decoded before being stored on the cell.
        Cell cell = new Cell(this, cellNode, CellRange.decodeBase64Utf8(encodedName));
        this.cells.add(cell);
      }
    }
    return this.cells;
  }
  
  public ArrayList getTables()
    throws UnsupportedEncodingException
  {
    if (this.tables.size() < this.tableCount)
    {
      this.tables.clear();
      
      NodeList tableNodes = ((Element)this.root).getElementsByTagName("Table");
      for (int i = 0; i < tableNodes.getLength(); i++)
      {
        Node tableNode = tableNodes.item(i);
        String encodedName = ((Element)tableNode).getAttribute("DefinedName");
        Table table = new Table(this, tableNode, CellRange.decodeBase64Utf8(encodedName));
        this.tables.add(table);
      }
    }
    return this.tables;
  }
  
  public Cell openCell(String cellAddress)
  {
    // Checks A1 format and limits here, before the Cell constructor compares the address with the
    // grid.
    if (!CellRange.isValidAddress(cellAddress)) {
      throw sneakyThrow(new Exception("The parameter cellAddress is bad format or out of range which Excel can allow. cellAddress must use A1-style notation. For example: \"A2\" ."));
    }
    return new Cell(this, cellAddress);
  }
  
  @SneakyThrows
  public Cell openCellByDefinedName(String definedName)
  {
    // Lower-casing means a cached cell matches only if its stored name is already lower case.
    definedName = definedName.toLowerCase();
    Cell cachedCell;
    // Searches the cache newest first, so a name cached twice returns the latest entry.
    for (int i = this.cells.size() - 1; i >= 0; i--)
    {
      cachedCell = (Cell)this.cells.get(i);
      if (definedName.equals(cachedCell.definedName)) {
        return cachedCell;
      }
    }
    // Only direct children of the sheet element are searched, unlike getCells, which walks all
    // descendants.
    Node childNode = this.root.getFirstChild();
    // The DefinedName attribute is compared against encodeBase64Utf8 of the lower-cased name, not the name
    // itself.
    String storedName = CellRange.encodeBase64Utf8(definedName);
    while (childNode != null)
    {
      // Only element children are compared, so text and comment children are skipped.
      if ((childNode.getNodeType() == Node.ELEMENT_NODE) && storedName.equals(((Element)childNode).getAttribute("DefinedName")))
      {
        Cell foundCell = new Cell(this, childNode, definedName);
        this.cells.add(foundCell);
        return foundCell;
      }
      childNode = childNode.getNextSibling();
    }
    // Reaching this point means no child matched, because a match returns from inside the loop.
    if (childNode == null) {
      throw sneakyThrow(new Exception("The cell definedName=\"" + definedName + "\" does not exist. Please make sure that you have called openCellByDefinedName method to mark the cell to be submitted in your code before call OpenDocument() method."));
    }
    return null;
  }
  
  public Table openTable(String rangeAddress)
  {
    CellRange address = new CellRange(rangeAddress);
    
    boolean valid = true;
    // Rejects any zero field, a column above 676, a row above 65536, and an end before its start.
    if ((address.startColumn == 0) || (address.startRow == 0) || (address.endColumn == 0) || (address.endRow == 0)) {
      valid = false;
    }
    if ((address.startColumn > 676) || (address.endColumn > 676) || (address.startRow > 65536) || (address.endRow > 65536)) {
      valid = false;
    }
    if ((address.endRow < address.startRow) || (address.endColumn < address.startColumn)) {
      valid = false;
    }
    if (!valid) {
      throw sneakyThrow(new Exception("The parameter RangeAddress is bad format or out of range which Excel can allow. RangeAddress must use A1-style notation. For example: \"A2:E3\" ."));
    }
    // Upper-casing comes after validation and only changes the address passed to Table.
    rangeAddress = rangeAddress.toUpperCase();
    
    // The Table constructor then checks the range against the grid.
    return new Table(this, rangeAddress);
  }
  
  @SneakyThrows
  public Table openTableByDefinedName(String definedName)
  {
    // Same lookup as openCellByDefinedName, over the table cache and the child elements.
    definedName = definedName.toLowerCase();
    Table cachedTable;
    for (int i = this.tables.size() - 1; i >= 0; i--)
    {
      cachedTable = (Table)this.tables.get(i);
      if (definedName.equals(cachedTable.definedName)) {
        return cachedTable;
      }
    }
    Node childNode = this.root.getFirstChild();
    String storedName = CellRange.encodeBase64Utf8(definedName);
    while (childNode != null)
    {
      if ((childNode.getNodeType() == Node.ELEMENT_NODE) && storedName.equals(((Element)childNode).getAttribute("DefinedName")))
      {
        Table foundTable = new Table(this, childNode, definedName);
        this.tables.add(foundTable);
        return foundTable;
      }
      childNode = childNode.getNextSibling();
    }
    if (childNode == null) {
      throw sneakyThrow(new Exception("The table definedName=\"" + definedName + "\" does not exist. Please make sure that you have called openTableByDefinedName method to mark the table to be submitted in your code before call OpenDocument() method."));
    }
    return null;
  }
  
  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    // The erased cast rethrows the original exception unchanged.
    throw (T)thrown;
  }
}
