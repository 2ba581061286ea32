// Stand-in for the report engine's output parameter of a data-set run
// (com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InOutputParamVO).
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.data;

public class InOutputParamVO {

	private String name;
	private Object value;
	private int dataType;

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public int getDataType() {
		return dataType;
	}
}
