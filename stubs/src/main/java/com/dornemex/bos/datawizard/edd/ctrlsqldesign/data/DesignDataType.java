// Stand-in for the report engine's parameter data type (com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignDataType).
// The code of each type is its position: STRING 0, NUMBER 1, INTEGER 2, DATE 3, DATETIME 4, TIME 5, BOOLEAN 6.
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.data;

public enum DesignDataType {
	STRING, NUMBER, INTEGER, DATE, DATETIME, TIME, BOOLEAN;

	public static DesignDataType getDataType(int code) {
		DesignDataType[] types = values();
		return code >= 0 && code < types.length ? types[code] : STRING;
	}
}
