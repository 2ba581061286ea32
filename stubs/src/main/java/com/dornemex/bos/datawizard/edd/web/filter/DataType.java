// Stand-in for the report engine's web filter data type (com.dornemex.bos.datawizard.edd.web.filter.DataType).
package com.dornemex.bos.datawizard.edd.web.filter;

public enum DataType {
	String, Number, Integer, Date, DateTime, Time, Boolean;

	public static DataType get(int code) {
		DataType[] types = values();
		return code >= 0 && code < types.length ? types[code] : String;
	}
}
