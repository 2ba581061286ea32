// Stand-in for the report engine's reference to a definition object (a data set by name, with its alias).
package com.dornemex.cosmic.ctrl.data.modal;

import java.io.Serializable;

public class DefObj implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String alias;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
