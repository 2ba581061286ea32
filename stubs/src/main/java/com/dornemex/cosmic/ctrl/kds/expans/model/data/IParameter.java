// Stand-in for the report engine's named, typed parameter.
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;

public interface IParameter {
	String getName();

	void setName(String name);

	String getAlias();

	Variant getValue();

	void setValue(Variant value);

	int getDataType();

	void setDataType(int dataType);
}
