// Stand-in for the report engine's query part of a data set (com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignCommonQuery):
// the SQL, the database it runs on (outDB; none = the default data center) and the parameters.
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.model;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CtrlDesignCommonQuery implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sql;
	private String outDB;
	private List<DesignParameter> parameters = new ArrayList<DesignParameter>();

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getOutDB() {
		return outDB;
	}

	public void setOutDB(String outDB) {
		this.outDB = outDB;
	}

	public List<DesignParameter> getParameters() {
		return parameters;
	}

	public boolean isNullModel() {
		return sql == null || sql.trim().isEmpty();
	}
}
