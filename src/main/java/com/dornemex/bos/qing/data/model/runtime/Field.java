/*
 * Pairs a column name, fixed at construction, with a display name that starts null and can be
 * changed.
 */
package com.dornemex.bos.qing.data.model.runtime;

public class Field {

	private String name;

	private String displayName;

	public Field(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
