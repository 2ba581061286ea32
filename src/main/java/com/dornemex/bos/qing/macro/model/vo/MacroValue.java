/*
 * Both lists start empty, have no setters and are filled in place; SQLMacroDomain keeps them
 * parallel, one entry per column.
 */
package com.dornemex.bos.qing.macro.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 宏的取值，按列存放：columnValues.get(i) 是第 i 列的全部值
 */
public class MacroValue {

	private List<String> columnNames = new ArrayList<String>();

	private List<List<Object>> columnValues = new ArrayList<List<Object>>();

	public List<String> getColumnNames() {
		return columnNames;
	}

	public List<List<Object>> getColumnValues() {
		return columnValues;
	}
}
