/*
 * Reuses every Oracle adapter query and delimiter, changing only the driver class and a URL made
 * of address and port (default 5236), which leaves the database name out.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.StringUtils;

public class DMSourceJDBCAdapter extends OracleSourceJDBCAdapter {

	public static DMSourceJDBCAdapter newInstance() {
		return new DMSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "5236" : dataBase.getDbPort();
		return "jdbc:dm://" + dataBase.getDbAddress() + ":" + port;
	}

	@Override
	protected String getDriverClassName() {
		return "dm.jdbc.driver.DmDriver";
	}
}
