/*
 * Builds the JDBC address and driver class for a Redshift source, inheriting all other behaviour
 * from the PostgreSQL adapter.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

public class RedShiftSourceJDBCAdapter extends PostgreSQLSourceJDBCAdapter {

	public static RedShiftSourceJDBCAdapter newInstance() {
		return new RedShiftSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "5439" : dataBase.getDbPort();
		return "jdbc:redshift://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "com.amazon.redshift.jdbc.Driver";
	}
}
