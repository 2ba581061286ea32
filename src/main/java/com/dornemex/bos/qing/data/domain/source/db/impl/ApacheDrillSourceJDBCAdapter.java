/*
 * Points the shared JDBC adapter base at a Drill cluster through a drillbit URL with a default
 * port. Tables are listed from INFORMATION_SCHEMA for the schema named as the source's database,
 * schema names serve as database names, and backticks are the delimiters. Drill's own version
 * query replaces the inherited one.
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

public class ApacheDrillSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	public static ApacheDrillSourceJDBCAdapter newInstance() {
		return new ApacheDrillSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		// A blank port falls back to 31010. Address host, blank port and database dfs.tmp give
		// jdbc:drill:drillbit=host:31010;schema=dfs.tmp.
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "31010" : dataBase.getDbPort();
		return "jdbc:drill:drillbit=" + dataBase.getDbAddress() + ":" + port + ";schema=" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "org.apache.drill.jdbc.Driver";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		// TABLES is backtick-quoted, the same delimiter this adapter reports. The database name is
		// bound to the single placeholder, so only that schema's tables are listed, sorted by
		// name.
		queryTableLeafNodes(root, dataBase, "select TABLE_NAME from INFORMATION_SCHEMA.`TABLES` where TABLE_SCHEMA = ? order by TABLE_NAME", new Object[] { dataBase.getDbName() });
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		return queryDBNames(createDBSourceBySource(source), "select SCHEMA_NAME from INFORMATION_SCHEMA.SCHEMATA", null, null);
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
		// Replaces the base adapter's version query with a single-column select on sys.version.
		return "select version from sys.version";
	}
}
