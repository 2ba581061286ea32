/*
 * Inherits the Oracle adapter's table, user and version queries and its double-quote delimiters.
 * It replaces only the driver and the URL, which carries address and port (default 1888) but no
 * database name.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

public class GaussDB100SourceJDBCAdapter extends OracleSourceJDBCAdapter {

	public static GaussDB100SourceJDBCAdapter newInstance() {
		return new GaussDB100SourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "1888" : dataBase.getDbPort();
		return "jdbc:zenith:@" + dataBase.getDbAddress() + ":" + port;
	}

	@Override
	protected String getDriverClassName() {
		return "com.huawei.gauss.jdbc.ZenithDriver";
	}
}
