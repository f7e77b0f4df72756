/*
 * Fixed-size set of DataField objects that Table refills for each row, plus the row's key value
 * and an empty flag that Table sets directly. The constructor makes fieldCount empty fields. After
 * clear, size is zero and get throws.
 */
package com.dalbemex.aceoffix.excelreader;

import java.util.ArrayList;

public class DataFieldCollection
{
  private ArrayList fields;
  protected String m_KeyValue;
  protected boolean m_IsEmpty;
  
  DataFieldCollection(int fieldCount)
  {
    this.fields = new ArrayList();
    // A fieldCount of zero or less makes no fields.
    for (int i = 0; i < fieldCount; i++) {
      this.fields.add(new DataField());
    }
    this.m_KeyValue = "";
    this.m_IsEmpty = true;
  }
  
  public int size()
  {
    return this.fields.size();
  }
  
  public DataField get(int index)
  {
    return (DataField)this.fields.get(index);
  }
  
  final void clear()
  {
    this.fields.clear();
  }
  
  public String getKeyValue()
  {
    return this.m_KeyValue;
  }
  
  public boolean getIsEmpty()
  {
    return this.m_IsEmpty;
  }
}
