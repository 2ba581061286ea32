// Stand-in for the report engine's transport of a parameter (com.dornemex.bos.report.ext.service.po.ExtParameterTransModel):
// name, alias, data type and value (an Object[] for several values).
package com.dornemex.bos.report.ext.service.po;

import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.IParameter;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ParameterImpl;

import java.io.Serializable;
import java.util.Date;

public class ExtParameterTransModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String alias;
	private int dataType;
	private Object value;

	public IParameter toExtParameter() {
		ParameterImpl parameter = new ParameterImpl();
		parameter.setName(name);
		parameter.setAlias(alias);
		parameter.setDataType(dataType);
		parameter.setValue(toVariant(value));
		return parameter;
	}

	static Variant toVariant(Object value) {
		if (value == null) {
			return Variant.nullVariant;
		}
		if (value instanceof Variant) {
			return (Variant) value;
		}
		if (value instanceof Object[]) {
			Object[] values = (Object[]) value;
			Variant[] variants = new Variant[values.length];
			for (int i = 0; i < values.length; i++) {
				variants[i] = toVariant(values[i]);
			}
			return new Variant(variants, Variant.ARRAY);
		}
		if (value instanceof Date) {
			return new Variant(value, Variant.DATE);
		}
		if (value instanceof Number) {
			return new Variant(value, Variant.NUMBER);
		}
		if (value instanceof Boolean) {
			return new Variant(value, Variant.BOOLEAN);
		}
		return new Variant(value.toString(), Variant.STRING);
	}

	static ExtParameterTransModel fromParameter(IParameter parameter) {
		ExtParameterTransModel model = new ExtParameterTransModel();
		model.name = parameter.getName();
		model.alias = parameter.getAlias();
		model.dataType = parameter.getDataType();
		Variant v = parameter.getValue();
		model.value = v == null ? null : v.getValue();
		return model;
	}
}
