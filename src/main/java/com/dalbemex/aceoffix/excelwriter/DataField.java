/*
 * Holds one field's content and colors. setValue and setFormula each rebuild text from their
 * input, so the later call decides it.
 */
package com.dalbemex.aceoffix.excelwriter;

import java.awt.Color;

public class DataField {
    private String value;
    private String formula;
    String text;
    boolean empty;

    Color foreColor;

    Color backColor;

    DataField() {
        reset();
        // reset leaves empty unchanged, so only the constructor sets it to true, and either setter
        // clears it.
        empty = true;
    }

    final void reset() {
        value = "";
        formula = "";
        text = "";
        foreColor = null;
        backColor = null;
    }

    public void setValue(String value) {
        empty = false;
        this.value = value;

        if (this.value.length() <= 0) {
            text = "";
        } else {
            text = this.value;

            if (text.charAt(0) == '=') {
                text = " " + text; //强制转换为字符串文本
            }

            // Tabs become spaces and take precedence: a text with both a tab and a newline is only
            // de-tabbed, not quoted, while "a\nb" becomes "\"a\nb\"".
            if (text.indexOf('\t') >= 0) {
                text = text.replace('\t', ' '); //替换制表符
            } else if ((text.indexOf("\r") >= 0) || (text.indexOf("\n") >= 0)) {
                text = "\"" + text + "\""; //引用字段
            }
        }
    }

    public void setFormula(String formula) {
        empty = false;
        this.formula = formula;

        if (this.formula.length() <= 0) {
            text = "";
        } else {
            text = this.formula;

            if (text.charAt(0) != '=') {
                text = "=" + text;
            }

            if (text.indexOf('\t') >= 0) {
                text = text.replace('\t', ' '); //替换制表符
            } else if ((text.indexOf("\r") >= 0) || (text.indexOf("\n") >= 0)) {
                // Unlike setValue, the quoted formula gets a space after the opening quote.
                text = "\" " + text + "\""; //引用字段
            }
        }
    }


    public void setBackColor(Color backColor) {
        this.backColor = backColor;
    }


    public void setForeColor(Color foreColor) {
        this.foreColor = foreColor;
    }
}
