package com.dornemex.bos.qing.data.model.designtime;

import java.util.ArrayList;
import java.util.List;

public class StoredProcedure {

	private String name;

	private String associateName;

	private List<StoredProcedureParameter> parameters = new ArrayList<StoredProcedureParameter>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAssociateName() {
		return associateName;
	}

	public void setAssociateName(String associateName) {
		this.associateName = associateName;
	}

	public List<StoredProcedureParameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<StoredProcedureParameter> parameters) {
		this.parameters = parameters;
	}
}
