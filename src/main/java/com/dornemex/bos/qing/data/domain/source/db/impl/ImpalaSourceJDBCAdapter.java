/*
 * Builds the JDBC address and driver class for an Impala source, inheriting all other behaviour
 * from the Hive adapter.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

/**
 * Impala lists its tables and databases the way Hive does.
 */
public class ImpalaSourceJDBCAdapter extends HiveSourceJDBCAdapter {

	public static ImpalaSourceJDBCAdapter newInstance() {
		return new ImpalaSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "21050" : dataBase.getDbPort();
		return "jdbc:impala://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "com.cloudera.impala.jdbc41.Driver";
	}
}
