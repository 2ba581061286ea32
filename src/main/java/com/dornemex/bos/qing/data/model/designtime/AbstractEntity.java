/*
 * Name and alias shared by entity types; ModelDecoder decodes any AbstractEntity in JSON as an
 * Entity.
 */
package com.dornemex.bos.qing.data.model.designtime;

public abstract class AbstractEntity {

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
