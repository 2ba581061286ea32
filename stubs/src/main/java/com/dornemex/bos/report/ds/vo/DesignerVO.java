// Stand-in for the report engine's designer value object (com.dornemex.bos.report.ds.vo.DesignerVO):
// a typed row of named columns that the SQL designer exchanges with the server. Type -1 marks a
// header row whose values are the column names or aliases.
package com.dornemex.bos.report.ds.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DesignerVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private List<String> names = new ArrayList<String>();
	private List<Object> values = new ArrayList<Object>();
	private List<Integer> types = new ArrayList<Integer>();

	public DesignerVO(int type) {
		this.type = type;
	}

	public void addColumn(String name, Object value) {
		addColumn(name, value, 12);
	}

	public void addColumn(String name, Object value, int sqlType) {
		names.add(name);
		values.add(value);
		types.add(Integer.valueOf(sqlType));
	}

	public Object getFieldContent(String name) {
		int index = names.indexOf(name);
		return index < 0 ? null : values.get(index);
	}

	public void setColumnValue(int index, Object value) {
		values.set(index, value);
	}

	public int getColumnCount() {
		return names.size();
	}

	public String fieldNameAt(int index) {
		return names.get(index);
	}

	public Object valueAt(int index) {
		return values.get(index);
	}

	public Integer typeAt(int index) {
		return types.get(index);
	}
}
