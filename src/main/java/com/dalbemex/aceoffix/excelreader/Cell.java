/*
 * Holds the value and display text of one spreadsheet cell, read from its sheet's decoded grid.
 * The sheet keeps each grid row as one line of tab-separated fields in values and texts. A cell
 * picks its field by how far its address lies from the grid's top-left corner. The node form, used
 * for named cells, leaves both strings empty when the cell lies outside the grid, while the
 * address form throws instead.
 */
package com.dalbemex.aceoffix.excelreader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Cell
{
  private String value;
  private String text;
  String definedName;
  private Node node;
  
  Cell(Sheet sheet, Node cellNode, String definedName)
  {
    this.definedName = definedName;
    this.node = cellNode;
    this.value = "";
    this.text = "";
    
    // The Name attribute holds the cell address, and doubling it as a one-cell range lets
    // CellRange parse it.
    String cellAddress = ((Element)this.node).getAttribute("Name");
    CellRange address;
    if (sheet.dataRange != null)
    {
      address = new CellRange(cellAddress + ":" + cellAddress);
      if ((address.startRow >= sheet.dataRange.startRow) && (address.startColumn >= sheet.dataRange.startColumn) && (address.startRow <= sheet.dataRange.endRow) && (address.startColumn <= sheet.dataRange.endColumn))
      {
        // i picks a line of sheet.values and j a tab field in it. Example: startRow 5 against 2 gives
        // line 3, and startColumn 4 against 3 gives field 1.
        int i = address.startRow - sheet.dataRange.startRow;
        int j = address.startColumn - sheet.dataRange.startColumn;
        // An empty line stands for a blank row, so the split is skipped and both strings stay
        // empty.
        if (sheet.values[i].equals(""))
        {
          this.value = "";
          this.text = "";
        }
        else
        {
          // The -1 limit keeps trailing empty fields, so blank cells at the end of a row still
          // have an index.
          this.value = sheet.values[i].split("\t", -1)[j];
          this.text = sheet.texts[i].split("\t", -1)[j];
        }
      }
    }
  }
  
  /**
   * With no grid at all this leaves both strings empty, but an address outside an existing grid
   * throws.
   */
  Cell(Sheet sheet, String cellAddress)
  {
    this.definedName = "";
    this.value = "";
    this.text = "";
    CellRange address;
    if (sheet.dataRange != null)
    {
      address = new CellRange(cellAddress + ":" + cellAddress);
      if ((address.startRow >= sheet.dataRange.startRow) && (address.startColumn >= sheet.dataRange.startColumn) && (address.startRow <= sheet.dataRange.endRow) && (address.startColumn <= sheet.dataRange.endColumn))
      {
        int i = address.startRow - sheet.dataRange.startRow;
        int j = address.startColumn - sheet.dataRange.startColumn;
        if (!sheet.values[i].equals(""))
        {
          this.value = sheet.values[i].split("\t", -1)[j];
          this.text = sheet.texts[i].split("\t", -1)[j];
        }
        else
        {
          this.value = "";
          this.text = "";
        }
      }
      else
      {
        throw sneakyThrow(new Exception("The parameter cellAddress exceeds the actual range of Sheet."));
      }
    }
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  public String getText()
  {
    return this.text;
  }
  
  public String getDefinedName()
  {
    return this.definedName;
  }
  
  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
    throws T
  {
    // Because T is erased, the cast does no check and the original exception object is thrown
    // unchanged. The RuntimeException return type lets callers write throw sneakyThrow(...).
    throw (T)thrown;
  }
}
