/*
 * Six value types, stored by name through write/read and by declaration position through getIndex.
 */
package com.dornemex.bos.qing.datasource.meta;

public enum DataType {
    BOOLEAN, INT, NUMBER, DATE, DATETIME, STRING;

    public int getIndex() {
        return ordinal();
    }

    public String write() {
        return name();
    }

    public static DataType read(String name) {
        return DataType.valueOf(name);
    }
}
