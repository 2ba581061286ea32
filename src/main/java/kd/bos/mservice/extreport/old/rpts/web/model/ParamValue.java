/*
 * Holds one link parameter: name, alias, lowercase data type and value text, which
 * buildRptHyperlink formats from a date or converts from the variant.
 */
package kd.bos.mservice.extreport.old.rpts.web.model;

/**
 * A parameter value passed by a report hyperlink.
 */
public class ParamValue {
	private String name;
	private String alias;
	private String dataType;
	private String values;

	public void setName(String name) {
		this.name = name;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setValues(String values) {
		this.values = values;
	}
}
