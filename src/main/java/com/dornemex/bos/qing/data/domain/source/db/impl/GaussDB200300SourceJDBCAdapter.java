/*
 * Builds the JDBC address and driver class for a GaussDB source, keeping everything else from the
 * PostgreSQL adapter it extends.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

public class GaussDB200300SourceJDBCAdapter extends PostgreSQLSourceJDBCAdapter {

	public static GaussDB200300SourceJDBCAdapter newInstance() {
		return new GaussDB200300SourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "8000" : dataBase.getDbPort();
		return "jdbc:gaussdb://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "com.huawei.gauss200.jdbc.Driver";
	}
}
