// Stand-in for the report engine's macro values (com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroValue).
package com.dornemex.bos.datawizard.edd.ctrlreport.macro.model;

import java.io.Serializable;
import java.util.List;

public class ExtMacroValue implements Serializable {

	private static final long serialVersionUID = 1L;

	private String macroUid;
	private List<String> allColumnNames;
	private List<List<Object>> allColumnValues;

	public void setMacroUid(String macroUid) {
		this.macroUid = macroUid;
	}

	public void setAllColumnNames(List<String> allColumnNames) {
		this.allColumnNames = allColumnNames;
	}

	public List<List<Object>> getAllColumnValues() {
		return allColumnValues;
	}

	public void setAllColumnValues(List<List<Object>> allColumnValues) {
		this.allColumnValues = allColumnValues;
	}
}
