// Stand-in for the report engine's data set of a book: alias, define string ("key=value" pairs read by RunReportParam) and type.
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import com.dornemex.cosmic.ctrl.extcommon.util.ObjectArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtDataSet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Book book;
	private String alias;
	private String define;
	private final ExtDataSetType type;
	/** rows fetched for this data set; dropped by Book.clearCloudDemoData */
	protected Object data;
	private final List<ExtColumn> columns = new ArrayList<ExtColumn>();
	/** rows per QS file when the rows were written to QS files, else 0 */
	private int pageSize;

	public ExtDataSet(Book book, String alias, String define, ExtDataSetType type) {
		this.book = book;
		this.alias = alias;
		this.define = define;
		this.type = type;
	}

	public String getAlias() {
		return alias;
	}

	public String getDefine() {
		return define;
	}

	public void setDefine(String define) {
		this.define = define;
	}

	public void clearData() {
		this.data = null;
	}

	public void addColumn(ExtColumn column) {
		columns.add(column);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public ExtColumn getColumn(int index) {
		return columns.get(index);
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Rows as an ObjectArray of Variant[] in column order.
	 */
	public void setData(ObjectArray data) {
		this.data = data;
	}

	public ObjectArray getData() {
		return (ObjectArray) data;
	}
}
