// Stand-in for the report engine's parameter. A link parameter may name a cell of its sheet ("B2") whose value it takes when the link is evaluated.
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;

import java.io.Serializable;

public class ParameterImpl implements IParameter, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String alias;
	private Variant value;
	private int dataType;
	private String expression;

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

	public Variant getValue() {
		return value;
	}

	public void setValue(Variant value) {
		this.value = value;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getExpression() {
		return expression;
	}
}
