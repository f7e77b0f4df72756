package com.dalbemex.aceoffix.excelreader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import lombok.SneakyThrows;

/**
 * A sheet node. Cell and Table wrappers are built lazily, and the first DataValues element
 * supplies the value grid.
 */
public class Sheet
{
  protected String name;
  private Node root;
  private ArrayList cells;
  private ArrayList tables;
  private int cellCount;
  private int tableCount;
  CellRange dataRange;
  String[] values;
  String[] texts;
  
  Sheet(Node paramNode, String paramString)
    throws UnsupportedEncodingException
  {
    this.cells = new ArrayList();
    this.tables = new ArrayList();
    this.name = paramString;
    this.root = paramNode;
    // getElementsByTagName counts all descendants, not only direct children. These counts decide
    // when getCells and getTables rebuild.
    this.cellCount = ((Element)this.root).getElementsByTagName("Cell").getLength();
    this.tableCount = ((Element)this.root).getElementsByTagName("Table").getLength();
    this.dataRange = null;
    
    NodeList localNodeList;
    // Only the first DataValues is used. Without one, dataRange stays null and values and texts
    // are never set.
    if ((localNodeList = ((Element)this.root).getElementsByTagName("DataValues")).getLength() > 0)
    {
      Node localNode = localNodeList.item(0);
      this.dataRange = new CellRange(((Element)localNode).getAttribute("RangeAddress"));
      // Lines are split on CRLF with -1, so trailing blank rows remain and line index equals row
      // offset from dataRange.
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
    // The list is rebuilt from scratch whenever it holds fewer entries than were counted. Cells
    // added by openCellByDefinedName count toward that size, and a rebuild discards them.
    if (this.cells.size() < this.cellCount)
    {
      this.cells.clear();
      
      NodeList localNodeList = ((Element)this.root).getElementsByTagName("Cell");
      for (int i = 0; i < localNodeList.getLength(); i++)
      {
        Node localNode = localNodeList.item(i);
        String str = ((Element)localNode).getAttribute("DefinedName");
        Cell localCell = new Cell(this, localNode, CellRange.decodeBase64Utf8(str));
        this.cells.add(localCell);
      }
    }
    return this.cells;
  }
  
  public ArrayList getTables()
    throws UnsupportedEncodingException
  {
    // Same rebuild rule as getCells, applied to tables.
    if (this.tables.size() < this.tableCount)
    {
      this.tables.clear();
      
      NodeList localNodeList = ((Element)this.root).getElementsByTagName("Table");
      for (int i = 0; i < localNodeList.getLength(); i++)
      {
        Node localNode = localNodeList.item(i);
        String str = ((Element)localNode).getAttribute("DefinedName");
        Table localTable = new Table(this, localNode, CellRange.decodeBase64Utf8(str));
        this.tables.add(localTable);
      }
    }
    return this.tables;
  }
  
  public Cell openCell(String paramString)
  {
    // Rejected addresses throw a checked Exception that the method does not declare.
    if (!CellRange.isValidRange(paramString)) {
      throw sneakyThrow(new Exception("The parameter cellAddress is bad format or out of range which Excel can allow. cellAddress must use A1-style notation. For example: \"A2\" ."));
    }
    Cell localCell = new Cell(this, paramString);
    return localCell;
  }
  
  /**
   * The name is lower-cased first. Cached cells are searched newest first, and then only direct
   * children of the sheet node are scanned, unlike getCells.
   */
  @SneakyThrows
  public Cell openCellByDefinedName(String paramString)
  {
    paramString = paramString.toLowerCase();
    Cell localCell1;
    for (int i = this.cells.size() - 1; i >= 0; i--)
    {
      localCell1 = (Cell)this.cells.get(i);
      if (paramString.equals(localCell1.definedName)) {
        return localCell1;
      }
    }
    Node localNode = this.root.getFirstChild();
    // The DefinedName attribute is compared against encodeBase64Utf8 of the lower-cased name, not the name
    // itself.
    String storedName = CellRange.encodeBase64Utf8(paramString);
    while (localNode != null)
    {
      // Node type 1 is ELEMENT_NODE, so text and comment children are skipped.
      if ((localNode.getNodeType() == 1) && (storedName.equals(((Element)localNode).getAttribute("DefinedName")) == true))
      {
        Cell localCell2 = new Cell(this, localNode, paramString);
        // A match is cached so the next lookup finds it without scanning.
        this.cells.add(localCell2);
        return localCell2;
      }
      localNode = localNode.getNextSibling();
    }
    // The loop only exits at null, so this branch always throws.
    if (localNode == null) {
      throw sneakyThrow(new Exception("The cell definedName=\"" + paramString + "\" does not exist. Please make sure that you have called openCellByDefinedName method to mark the cell to be submitted in your code before call OpenDocument() method."));
    }
    return null;
  }
  
  /**
   * Checks the range here. Containment in the sheet's grid is checked by the Table constructor.
   */
  public Table openTable(String paramString)
  {
    CellRange address = new CellRange(paramString);
    
    int i = 1;
    // Rejects any zero field, a column above 676, a row above 65536, and an end before its start.
    if ((address.startColumn == 0) || (address.startRow == 0) || (address.endColumn == 0) || (address.endRow == 0)) {
      i = 0;
    }
    if ((address.startColumn > 676) || (address.endColumn > 676) || (address.startRow > 65536) || (address.endRow > 65536)) {
      i = 0;
    }
    if ((address.endRow < address.startRow) || (address.endColumn < address.startColumn)) {
      i = 0;
    }
    if (i == 0) {
      throw sneakyThrow(new Exception("The parameter RangeAddress is bad format or out of range which Excel can allow. RangeAddress must use A1-style notation. For example: \"A2:E3\" ."));
    }
    // The range is upper-cased only after validation, so the check sees the caller's case.
    paramString = paramString.toUpperCase();
    
    Table localTable = new Table(this, paramString);
    return localTable;
  }
  
  /**
   * Lookup follows the same rules as openCellByDefinedName.
   */
  @SneakyThrows
  public Table openTableByDefinedName(String paramString)
  {
    paramString = paramString.toLowerCase();
    Table localTable1;
    for (int i = this.tables.size() - 1; i >= 0; i--)
    {
      localTable1 = (Table)this.tables.get(i);
      if (paramString.equals(localTable1.definedName)) {
        return localTable1;
      }
    }
    Node localNode = this.root.getFirstChild();
    String storedName = CellRange.encodeBase64Utf8(paramString);
    while (localNode != null)
    {
      if ((localNode.getNodeType() == 1) && (storedName.equals(((Element)localNode).getAttribute("DefinedName")) == true))
      {
        Table localTable2 = new Table(this, localNode, paramString);
        this.tables.add(localTable2);
        return localTable2;
      }
      localNode = localNode.getNextSibling();
    }
    if (localNode == null) {
      throw sneakyThrow(new Exception("The table definedName=\"" + paramString + "\" does not exist. Please make sure that you have called openTableByDefinedName method to mark the table to be submitted in your code before call OpenDocument() method."));
    }
    return null;
  }
  
  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
}
