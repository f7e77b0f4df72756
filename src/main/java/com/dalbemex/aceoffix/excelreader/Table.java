/*
 * A cursor over the rows of a rectangular range in its sheet's grid, exposing the current row
 * through one reused DataFieldCollection. The constructors set the range and row count, then load
 * row 0, or mark end-of-table when there are no rows. nextRow advances and blanks the fields past
 * the last row, and gotoRow jumps to any row. close ends use, after which getDataFields, nextRow,
 * gotoRow and close all throw. Each row also carries a key value taken, when present, from the
 * tab-separated text of the first KeyField element.
 */
package com.dalbemex.aceoffix.excelreader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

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
  /**
   * Per-row keys indexed by row number, and null when the table element has no KeyField.
   */
  private String[] keyFields;
  
  Table(Sheet sheet, Node tableNode, String definedName)
  {
    this.definedName = definedName;
    this.node = tableNode;
    this.sheet = sheet;
    this.keyFields = null;
    this.eof = false;
    this.currentRow = 0;
    
    this.range = new CellRange(((Element)this.node).getAttribute("RangeAddress"));
    // Field count is endColumn - startColumn + 1. For example, columns 2 to 4 give 3 fields.
    int fieldCount = this.range.endColumn - this.range.startColumn + 1;
    // The row count comes from the RowsCount attribute, not from the range height, so the two can
    // differ.
    this.rowCount = Integer.parseInt(((Element)this.node).getAttribute("RowsCount"));
    
    NodeList keyFieldNodes = ((Element)this.node).getElementsByTagName("KeyField");
    if (keyFieldNodes.getLength() > 0)
    {
      Node keyFieldNode = keyFieldNodes.item(0);
      // The key text is the value of the first child node, split on tabs with -1 so blank trailing
      // keys keep their places.
      this.keyFields = keyFieldNode.getFirstChild().getNodeValue().split("\t", -1);
    }
    this.dataFields = new DataFieldCollection(fieldCount);
    this.closed = false;
    // A count of zero or less marks end-of-table at once and leaves every field empty.
    if (this.rowCount > 0) {
      loadRow(0);
    } else {
      this.eof = true;
    }
  }
  
  /**
   * The whole range must lie in the sheet's grid; a sheet without a grid has no range to open.
   */
  Table(Sheet sheet, String rangeAddress)
  {
    this.sheet = sheet;
    this.node = null;
    this.keyFields = null;
    this.eof = false;
    this.definedName = "";
    this.currentRow = 0;
    
    CellRange address;
    if (this.sheet.dataRange != null)
    {
      address = new CellRange(rangeAddress);
      // openTable has already rejected reversed or zero ranges, so testing the four edges against
      // the grid is enough.
      if ((address.startRow < this.sheet.dataRange.startRow) || (address.startColumn < this.sheet.dataRange.startColumn) || (address.endRow > this.sheet.dataRange.endRow) || (address.endColumn > this.sheet.dataRange.endColumn)) {
        throw sneakyThrow(new Exception("The parameter rangeAddress exceeds the actual range of Sheet."));
      }
    }
    else
    {
      throw sneakyThrow(new Exception("The parameter rangeAddress exceeds the actual range of Sheet."));
    }
    this.range = new CellRange(rangeAddress);
    int fieldCount = this.range.endColumn - this.range.startColumn + 1;
    // Row count is endRow - startRow + 1. For example, startRow 2 and endRow 5 give 4 rows.
    this.rowCount = (this.range.endRow - this.range.startRow + 1);
    this.dataFields = new DataFieldCollection(fieldCount);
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
  
  /**
   * Copies one grid line into the fields, then sets the empty flag and the key. Callers reach it
   * only with rowIndex below rowCount.
   */
  private void loadRow(int rowIndex)
  {
    this.currentRow = rowIndex;
    // i is the grid line for this row and j the first tab field of the range. Example: range
    // startRow 4 against grid startRow 2 at row 1 gives line 3.
    int i = this.range.startRow - this.sheet.dataRange.startRow + this.currentRow;
    int j = this.range.startColumn - this.sheet.dataRange.startColumn;
    // The blank-line test reads texts, whereas the Cell class tests values.
    if (this.sheet.texts[i].equals(""))
    {
      for (int k = 0; k < this.dataFields.size(); k++)
      {
        DataField field = this.dataFields.get(k);
        field.value = "";
        field.text = "";
      }
      this.dataFields.m_IsEmpty = true;
    }
    else
    {
      // A row counts as empty when every field's text is blank, even if some values are not.
      boolean allTextBlank = true;
      
      String[] rowValues = this.sheet.values[i].split("\t", -1);
      String[] rowTexts = this.sheet.texts[i].split("\t", -1);
      for (int m = 0; m < this.dataFields.size(); m++)
      {
        DataField field = this.dataFields.get(m);
        
        // j + m offsets from the grid's first column to the range's m-th column. For example, j 1
        // and m 2 read tab field 3.
        field.value = rowValues[(j + m)];
        field.text = rowTexts[(j + m)];
        if (!field.text.equals("")) {
          allTextBlank = false;
        }
      }
      if (allTextBlank) {
        this.dataFields.m_IsEmpty = true;
      } else {
        this.dataFields.m_IsEmpty = false;
      }
    }
    // Rows beyond the end of the key list get an empty key.
    if ((this.keyFields == null) || (rowIndex >= this.keyFields.length)) {
      this.dataFields.m_KeyValue = "";
    } else {
      this.dataFields.m_KeyValue = this.keyFields[rowIndex];
    }
  }
  
  public void nextRow()
  {
    if (this.closed) {
      throw sneakyThrow(new Exception("The table has been closed."));
    }
    // Stepping past the last row sets eof and blanks every field instead of reading the grid. Only
    // gotoRow clears eof again.
    this.currentRow += 1;
    if (this.currentRow >= this.rowCount)
    {
      this.eof = true;
      for (int i = 0; i < this.dataFields.size(); i++)
      {
        DataField field = this.dataFields.get(i);
        field.reset();
      }
      this.dataFields.m_KeyValue = "";
      this.dataFields.m_IsEmpty = true;
    }
    else
    {
      loadRow(this.currentRow);
    }
  }
  
  public void gotoRow(int rowIndex)
  {
    if (this.closed) {
      throw sneakyThrow(new Exception("The table has been closed."));
    }
    if ((rowIndex >= this.rowCount) || (rowIndex < 0)) {
      throw sneakyThrow(new Exception("The row rowIndex = " + rowIndex + " does not exist. The parameter rowIndex exceeds the actual range of the table."));
    }
    // Clearing eof here lets a caller rewind after nextRow has run past the end.
    this.eof = false;
    loadRow(rowIndex);
  }
  
  public void close()
  {
    if (this.closed) {
      throw sneakyThrow(new Exception("The table has been closed."));
    }
    this.closed = true;
    this.eof = true;
    // Afterwards the collection has no fields, so a reference already handed out by getDataFields
    // reports size 0.
    this.dataFields.clear();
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
