/*
 * Connects to Sybase IQ using the driver, catalog queries and version query of
 * SysbaseSourceJDBCAdapter, changing only the default port to 2638; e.g. address "h", a blank port
 * and database "d" give "jdbc:sybase:Tds:h:2638/d".
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

public class SysbaseIQSourceJDBCAdapter extends SysbaseSourceJDBCAdapter {

	public static SysbaseIQSourceJDBCAdapter newInstance() {
		return new SysbaseIQSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "2638" : dataBase.getDbPort();
		return "jdbc:sybase:Tds:" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}
}
