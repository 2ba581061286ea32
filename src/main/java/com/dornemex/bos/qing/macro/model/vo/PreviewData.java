/*
 * Row-oriented result table: fields holds the column labels, and each Row holds one Column per
 * label in the same order.
 */
package com.dornemex.bos.qing.macro.model.vo;

import java.util.ArrayList;
import java.util.List;

public class PreviewData {

	/**
	 * Wraps one cell; for SQL NULL, JDBC getObject stores null here.
	 */
	public static class Column {
		private Object value;

		public Object getValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}
	}

	public static class Row {
		private List<Column> columns = new ArrayList<Column>();

		public List<Column> getColumns() {
			return columns;
		}

		public void setColumns(List<Column> columns) {
			this.columns = columns;
		}
	}

	private List<String> fields = new ArrayList<String>();

	private List<Row> rows = new ArrayList<Row>();

	/**
	 * Not derived from rows; whoever fills the table must set it, as SQLMacroDomain does with the
	 * fetched row count.
	 */
	private int totalRowCount;

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	public List<Row> getRows() {
		return rows;
	}

	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	public int getTotalRowCount() {
		return totalRowCount;
	}

	public void setTotalRowCount(int totalRowCount) {
		this.totalRowCount = totalRowCount;
	}
}
