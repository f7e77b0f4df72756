/*
 * One column of a table's current row, holding its raw value and display text. Table writes both
 * fields directly, and reset sets them back to empty strings.
 */
package com.dalbemex.aceoffix.excelreader;

public class DataField
{
  String value;
  String text;
  
  DataField()
  {
    reset();
  }
  
  final void reset()
  {
    this.value = "";
    this.text = "";
  }
  
  public String getValue()
  {
    return this.value;
  }
  
  public String getText()
  {
    return this.text;
  }
}
