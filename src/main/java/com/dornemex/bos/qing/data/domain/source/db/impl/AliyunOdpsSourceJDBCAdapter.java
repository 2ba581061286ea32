package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;

/**
 * The address is the service endpoint and the database name the project. Tables and projects are
 * read from the driver's metadata, as for Kylin.
 */
public class AliyunOdpsSourceJDBCAdapter extends KylinSourceJDBCAdapter {

	public static AliyunOdpsSourceJDBCAdapter newInstance() {
		return new AliyunOdpsSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		return "jdbc:odps:" + dataBase.getDbAddress() + "?project=" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "com.aliyun.odps.jdbc.OdpsDriver";
	}
}
