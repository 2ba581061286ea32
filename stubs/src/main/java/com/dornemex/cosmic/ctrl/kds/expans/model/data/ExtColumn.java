// Stand-in for the report engine's data set column (com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtColumn):
// name, alias (label), position and JDBC type.
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import java.io.Serializable;

public class ExtColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private String alias;
	private final int index;
	private final int type;

	public ExtColumn(ExtDataSet dataSet, String name, int index, int type) {
		this.name = name;
		this.index = index;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias == null ? name : alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getType() {
		return type;
	}
}
