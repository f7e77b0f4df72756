package com.dalbemex.aceoffix.excelreader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One cell read from its sheet's DataValues grid. Value and text stay "" when the sheet has no
 * grid or the cell lies outside it.
 */
public class Cell
{
  private String value;
  private String text;
  String definedName;
  private Node node;
  
  /**
   * Unlike the address constructor, an out-of-range Name leaves the cell empty and throws nothing.
   */
  Cell(Sheet paramSheet, Node paramNode, String paramString)
  {
    this.definedName = paramString;
    this.node = paramNode;
    this.value = "";
    this.text = "";
    
    String str1 = ((Element)this.node).getAttribute("Name");
    CellRange address;
    if (paramSheet.dataRange != null)
    {
      // The single address is passed in "N:N" form, the same form used for a range.
      address = new CellRange(str1 + ":" + str1);
      if ((address.startRow >= paramSheet.dataRange.startRow) && (address.startColumn >= paramSheet.dataRange.startColumn) && (address.startRow <= paramSheet.dataRange.endRow) && (address.startColumn <= paramSheet.dataRange.endColumn))
      {
        // i picks a line of sheet.values and j a tab field in it. Example: startRow 5 against 2 gives
        // line 3, and startColumn 4 against 3 gives field 1.
        int i = address.startRow - paramSheet.dataRange.startRow;
        int j = address.startColumn - paramSheet.dataRange.startColumn;
        // A blank line has no tabs, so splitting it would yield a single field and index j could
        // overrun it.
        if (paramSheet.values[i].equals(""))
        {
          this.value = "";
          this.text = "";
        }
        else
        {
          // Splitting with -1 keeps trailing empty fields, which keeps column indexes aligned when
          // the last cells are blank.
          this.value = paramSheet.values[i].split("\t", -1)[j];
          this.text = paramSheet.texts[i].split("\t", -1)[j];
        }
      }
    }
  }
  
  /**
   * With no grid in the sheet there is no range check and the cell is empty. With a grid, an
   * address outside it throws.
   */
  Cell(Sheet paramSheet, String paramString)
  {
    this.definedName = "";
    this.value = "";
    this.text = "";
    CellRange address;
    if (paramSheet.dataRange != null)
    {
      address = new CellRange(paramString + ":" + paramString);
      if ((address.startRow >= paramSheet.dataRange.startRow) && (address.startColumn >= paramSheet.dataRange.startColumn) && (address.startRow <= paramSheet.dataRange.endRow) && (address.startColumn <= paramSheet.dataRange.endColumn))
      {
        int i = address.startRow - paramSheet.dataRange.startRow;
        int j = address.startColumn - paramSheet.dataRange.startColumn;
        if (!paramSheet.values[i].equals(""))
        {
          this.value = paramSheet.values[i].split("\t", -1)[j];
          this.text = paramSheet.texts[i].split("\t", -1)[j];
        }
        else
        {
          this.value = "";
          this.text = "";
        }
      }
      else
      {
        // sneakyThrow raises a checked Exception that the constructor does not declare.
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
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
}
