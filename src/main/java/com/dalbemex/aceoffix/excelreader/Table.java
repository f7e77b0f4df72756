package com.dalbemex.aceoffix.excelreader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A row cursor over a range of the sheet's grid. The same DataField objects are refilled for every
 * row.
 */
public class Table
{
  String definedName;
  private Node node;
  private CellRange range;
  private Sheet sheet;
  private int rowCount;
  private int currentRow;
  private boolean eof;
  private boolean closed;
  private DataFieldCollection dataFields;
  private String[] keyFields;
  
  Table(Sheet paramSheet, Node paramNode, String paramString)
  {
    this.definedName = paramString;
    this.node = paramNode;
    this.sheet = paramSheet;
    this.keyFields = null;
    this.eof = false;
    this.currentRow = 0;
    
    this.range = new CellRange(((Element)this.node).getAttribute("RangeAddress"));
    // Field count is endColumn - startColumn + 1. For example, columns 2 to 4 give 3 fields.
    int i = this.range.endColumn - this.range.startColumn + 1;
    // getAttribute returns "" when the attribute is absent, and parseInt then throws
    // NumberFormatException.
    this.rowCount = Integer.parseInt(((Element)this.node).getAttribute("RowsCount"));
    
    NodeList localNodeList;
    if ((localNodeList = ((Element)this.node).getElementsByTagName("KeyField")).getLength() > 0)
    {
      Node localNode = localNodeList.item(0);
      // One tab-separated key per row index, taken from the first KeyField's first child node.
      this.keyFields = localNode.getFirstChild().getNodeValue().split("\t", -1);
    }
    this.dataFields = new DataFieldCollection(i);
    this.closed = false;
    // The first row is loaded at once. Zero rows leave the table at eof immediately.
    if (this.rowCount > 0) {
      loadRow(0);
    } else {
      this.eof = true;
    }
  }
  
  /**
   * The whole range must lie in the sheet's grid; a sheet without a grid has no range to open.
   */
  Table(Sheet paramSheet, String paramString)
  {
    this.sheet = paramSheet;
    this.node = null;
    this.keyFields = null;
    this.eof = false;
    this.definedName = "";
    this.currentRow = 0;
    
    CellRange address;
    if (this.sheet.dataRange != null)
    {
      address = new CellRange(paramString);
      if ((address.startRow < this.sheet.dataRange.startRow) || (address.startColumn < this.sheet.dataRange.startColumn) || (address.endRow > this.sheet.dataRange.endRow) || (address.endColumn > this.sheet.dataRange.endColumn)) {
        throw sneakyThrow(new Exception("The parameter rangeAddress exceeds the actual range of Sheet."));
      }
    }
    else
    {
      throw sneakyThrow(new Exception("The parameter rangeAddress exceeds the actual range of Sheet."));
    }
    this.range = new CellRange(paramString);
    int i = this.range.endColumn - this.range.startColumn + 1;
    // Row count is d - b + 1. For example, b 2 and d 5 give 4 rows.
    this.rowCount = (this.range.endRow - this.range.startRow + 1);
    this.dataFields = new DataFieldCollection(i);
    this.dataFields.m_KeyValue = "";
    this.dataFields.m_IsEmpty = true;
    this.closed = false;
    if (this.rowCount > 0) {
      loadRow(0);
    } else {
      this.eof = true;
    }
  }
  
  public String getDefinedName()
  {
    return this.definedName;
  }
  
  public int getRowCount()
  {
    return this.rowCount;
  }
  
  public boolean getEOF()
  {
    return this.eof;
  }
  
  public DataFieldCollection getDataFields()
  {
    if (this.closed) {
      throw sneakyThrow(new Exception("The table has been closed."));
    }
    return this.dataFields;
  }
  
  private void loadRow(int paramInt)
  {
    this.currentRow = paramInt;
    // i is the grid line for this row and j the first tab field of the range. Example: range b 4
    // against grid b 2 at row 1 gives line 3.
    int i = this.range.startRow - this.sheet.dataRange.startRow + this.currentRow;
    int j = this.range.startColumn - this.sheet.dataRange.startColumn;
    // A blank text line means all fields blank and the row empty. Splitting it would give too few
    // fields.
    if (this.sheet.texts[i].equals(""))
    {
      for (int k = 0; k < this.dataFields.size(); k++)
      {
        DataField localDataField1 = this.dataFields.get(k);
        localDataField1.value = "";
        localDataField1.text = "";
      }
      this.dataFields.m_IsEmpty = true;
    }
    else
    {
      int k = 1;
      
      String[] arrayOfString1 = this.sheet.values[i].split("\t", -1);
      String[] arrayOfString2 = this.sheet.texts[i].split("\t", -1);
      for (int m = 0; m < this.dataFields.size(); m++)
      {
        DataField localDataField2 = this.dataFields.get(m);
        
        // Splitting with -1 keeps trailing empties, so j+m stays aligned.
        localDataField2.value = arrayOfString1[(j + m)];
        localDataField2.text = arrayOfString2[(j + m)];
        if (!localDataField2.text.equals("")) {
          k = 0;
        }
      }
      // A row counts as empty only when every field's text is "". Values are ignored here.
      if (k != 0) {
        this.dataFields.m_IsEmpty = true;
      } else {
        this.dataFields.m_IsEmpty = false;
      }
    }
    // The key is "" when there are no keys or fewer keys than rows.
    if ((this.keyFields == null) || (paramInt >= this.keyFields.length)) {
      this.dataFields.m_KeyValue = "";
    } else {
      this.dataFields.m_KeyValue = this.keyFields[paramInt];
    }
  }
  
  public void nextRow()
  {
    if (this.closed) {
      throw sneakyThrow(new Exception("The table has been closed."));
    }
    this.currentRow += 1;
    // Past the last row, eof is set and the fields blanked. Further calls stay past the end and
    // keep them blank.
    if (this.currentRow >= this.rowCount)
    {
      this.eof = true;
      for (int i = 0; i < this.dataFields.size(); i++)
      {
        DataField localDataField = this.dataFields.get(i);
        localDataField.reset();
      }
      this.dataFields.m_KeyValue = "";
      this.dataFields.m_IsEmpty = true;
    }
    else
    {
      loadRow(this.currentRow);
    }
  }
  
  public void gotoRow(int paramInt)
  {
    if (this.closed) {
      throw sneakyThrow(new Exception("The table has been closed."));
    }
    // Valid indexes are 0 through rowCount-1. A valid jump clears eof even after nextRow ran off
    // the end.
    if ((paramInt >= this.rowCount) || (paramInt < 0)) {
      throw sneakyThrow(new Exception("The row rowIndex = " + String.valueOf(paramInt) + " does not exist. The parameter rowIndex exceeds the actual range of the table."));
    }
    this.eof = false;
    loadRow(paramInt);
  }
  
  public void close()
  {
    // Closing twice throws.
    if (this.closed) {
      throw sneakyThrow(new Exception("The table has been closed."));
    }
    this.closed = true;
    this.eof = true;
    // Emptying the collection drops every field. getDataFields throws after close, and so do
    // nextRow and gotoRow.
    this.dataFields.clear();
  }
  
  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable paramThrowable)
    throws T
  {
    throw (T)paramThrowable;
  }
}
