package com.dalbemex.aceoffix.excelwriter;

import java.util.ArrayList;

public class DataFieldCollection {
    private ArrayList fields = new ArrayList();

    protected String m_KeyValue;

    /**
     * Pre-fills fieldCount empty fields; a fieldCount of zero or less gives an empty collection.
     */
    DataFieldCollection(int fieldCount) {
        for (int i = 0; i < fieldCount; i++) {
            fields.add(new DataField());
        }

        m_KeyValue = "";
    }

    public int size() {
        return fields.size();
    }

    public DataField get(int index) {
        // Throws IndexOutOfBoundsException outside 0..size()-1.
        return (DataField) fields.get(index);
    }

    final void clear() {
        fields.clear();
    }


    public void setKeyValue(String keyValue) {
        m_KeyValue = keyValue;
    }

}
