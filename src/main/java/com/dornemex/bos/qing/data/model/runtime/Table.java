/*
 * Describes a table by name, display name, source text and an ordered field list. The list starts
 * empty, and addField appends without checking for duplicates. getFields returns the live list, so
 * edits through it change the table.
 */
package com.dornemex.bos.qing.data.model.runtime;

import java.util.ArrayList;
import java.util.List;

public class Table {

	private String name;

	private String displayName;

	private String source;

	private List<Field> fields = new ArrayList<Field>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public List<Field> getFields() {
		return fields;
	}

	public void addField(Field field) {
		fields.add(field);
	}
}
