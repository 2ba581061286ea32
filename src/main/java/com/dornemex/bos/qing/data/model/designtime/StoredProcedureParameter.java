/*
 * One stored procedure parameter with a name, a type string and a value; of these, only the value
 * is read when binding.
 */
package com.dornemex.bos.qing.data.model.designtime;

public class StoredProcedureParameter {

	private String name;

	private String dataType;

	private Object value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
