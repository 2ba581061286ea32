// Stand-in for the report engine's web description of a filter parameter
// (com.dornemex.bos.datawizard.edd.web.filter.ReportParamDescription).
package com.dornemex.bos.datawizard.edd.web.filter;

import java.util.List;

public class ReportParamDescription {

	private String name;
	private String text;
	private String dataType;
	private String state;
	private String ctrlType;
	private boolean required;
	private boolean editable;
	private List<String> relations;
	private Object defaultValue;
	private List<?> options;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCtrlType() {
		return ctrlType;
	}

	public void setCtrlType(String ctrlType) {
		this.ctrlType = ctrlType;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public List<String> getRelations() {
		return relations;
	}

	public void setRelations(List<String> relations) {
		this.relations = relations;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setOptions(List<?> options) {
		this.options = options;
	}
}
