/*
 * Describes one column of an entity: its name, alias, associate name, data type and free-form
 * string extension properties.
 */
package com.dornemex.bos.qing.data.model.designtime;

import java.util.HashMap;
import java.util.Map;

public class Property {

	private String name;
	private String alias;
	private String associateName;
	private DesigningDataType dataType;
	/**
	 * Starts empty and is returned directly by getExtensionProps, so callers fill it in place.
	 */
	private Map<String, String> extensionProps = new HashMap<String, String>();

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

	public String getAssociateName() {
		return associateName;
	}

	public void setAssociateName(String associateName) {
		this.associateName = associateName;
	}

	public void setDataType(DesigningDataType dataType) {
		this.dataType = dataType;
	}

	public Map<String, String> getExtensionProps() {
		return extensionProps;
	}
}
