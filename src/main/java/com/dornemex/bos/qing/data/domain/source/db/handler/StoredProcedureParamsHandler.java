/*
 * Builds one StoredProcedureParameter per result row, reading the name and the data type as
 * strings, and returns them in row order.
 */
package com.dornemex.bos.qing.data.domain.source.db.handler;

import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.data.model.designtime.StoredProcedureParameter;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * One parameter a row: column 1 is its name, column 2 its data type.
 */
public class StoredProcedureParamsHandler implements ResultHandler<List<StoredProcedureParameter>> {

	private DBSource dbSource;

	public StoredProcedureParamsHandler(DBSource dbSource) {
		this.dbSource = dbSource;
	}

	public List<StoredProcedureParameter> handle(ResultSet rs) throws SQLException {
		List<StoredProcedureParameter> parameters = new ArrayList<StoredProcedureParameter>();
		// Each row gets a fresh parameter object. An empty result gives an empty list. A result
		// with fewer than two columns makes getString(2) throw SQLException.
		while (rs.next()) {
			StoredProcedureParameter parameter = new StoredProcedureParameter();
			parameter.setName(rs.getString(1));
			parameter.setDataType(rs.getString(2));
			parameters.add(parameter);
		}
		return parameters;
	}
}
