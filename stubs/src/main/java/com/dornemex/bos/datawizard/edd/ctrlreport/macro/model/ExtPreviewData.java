// Stand-in for the report engine's macro preview (com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtPreviewData).
package com.dornemex.bos.datawizard.edd.ctrlreport.macro.model;

import java.io.Serializable;
import java.util.List;

public class ExtPreviewData implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class Column implements Serializable {

		private static final long serialVersionUID = 1L;

		private Object value;

		public void setValue(Object value) {
			this.value = value;
		}
	}

	public static class Row implements Serializable {

		private static final long serialVersionUID = 1L;

		private List<Column> columns;

		public void setColumns(List<Column> columns) {
			this.columns = columns;
		}
	}

	private int totalRowCount;
	private List<Row> rows;
	private List<String> fields;

	public void setTotalRowCount(int totalRowCount) {
		this.totalRowCount = totalRowCount;
	}

	public void setRows(List<Row> rows) {
		this.rows = rows;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}
}
