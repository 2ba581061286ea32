/*
 * A stored procedure's name, associate name and ordered parameter list; getExecResultSet binds the
 * values in list order to positions 1 to n.
 */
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

	public String getAssociateName() {
		return associateName;
	}

	public List<StoredProcedureParameter> getParameters() {
		return parameters;
	}
}
