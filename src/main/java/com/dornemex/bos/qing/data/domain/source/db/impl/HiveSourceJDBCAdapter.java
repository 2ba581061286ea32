/*
 * Gives the shared JDBC adapter base a HiveServer2 driver class and URL with a default port. It
 * lists tables and databases with SHOW statements rather than catalog queries, quotes names with
 * backticks and asks version() for the version. ImpalaSourceJDBCAdapter extends it and keeps all
 * of this apart from the URL and driver.
 */
package com.dornemex.bos.qing.data.domain.source.db.impl;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;
import com.dornemex.bos.qing.data.exception.AbstractSourceException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.util.StringUtils;

import java.util.List;

public class HiveSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	public static HiveSourceJDBCAdapter newInstance() {
		return new HiveSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "10000" : dataBase.getDbPort();
		return "jdbc:hive2://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "org.apache.hive.jdbc.HiveDriver";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		// show tables runs against the database chosen in the URL and takes no parameters, so null
		// is passed.
		queryTableLeafNodes(root, dataBase, "show tables", null);
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		// Every database on the server is returned, none filtered out.
		return queryDBNames(createDBSourceBySource(source), "show databases", null, null);
	}

	@Override
	public String getLeftDelimiter() {
		return "`";
	}

	@Override
	public String getRightDelimiter() {
		return "`";
	}

	@Override
	protected String getSelectVersionSql() {
		// Hive answers this with its version string.
		return "select version()";
	}
}
