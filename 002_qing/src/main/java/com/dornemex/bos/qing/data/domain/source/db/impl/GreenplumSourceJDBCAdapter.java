package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

public class GreenplumSourceJDBCAdapter extends PostgreSQLSourceJDBCAdapter {

	public static GreenplumSourceJDBCAdapter newInstance() {
		return new GreenplumSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "5432" : dataBase.getDbPort();
		return "jdbc:postgresql://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}
}
