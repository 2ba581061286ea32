// Stand-in for the report engine's column list of a QS file (com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model.ExtMetaInfo).
package com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtMetaInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> fieldNames = new ArrayList<String>();
	private final List<String> fieldLabels = new ArrayList<String>();
	private final List<Integer> fieldTypes = new ArrayList<Integer>();

	public void addField(String name, String label, int sqlType) {
		fieldNames.add(name);
		fieldLabels.add(label);
		fieldTypes.add(Integer.valueOf(sqlType));
	}

	public List<String> getFieldNames() {
		return fieldNames;
	}
}
