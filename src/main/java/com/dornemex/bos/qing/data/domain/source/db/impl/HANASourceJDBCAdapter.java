/*
 * Gives the shared JDBC adapter base a HANA driver class and a URL that names the tenant database
 * as a parameter. Tables and views in the current schema are listed with their comments, and every
 * schema name is reported as a database name. Double quotes serve as delimiters, and the version
 * is read from sys.m_database.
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

public class HANASourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	public static HANASourceJDBCAdapter newInstance() {
		return new HANASourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "30015" : dataBase.getDbPort();
		return "jdbc:sap://" + dataBase.getDbAddress() + ":" + port + "/?databaseName=" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "com.sap.db.jdbc.Driver";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		// Two selects joined by union all each give a name and a comment. order by 1 sorts the
		// merged rows by the first column, so tables and views interleave by name.
		queryTableLeafNodes(root, dataBase, "select table_name, comments from sys.tables where schema_name = current_schema union all select view_name, comments from sys.views where schema_name = current_schema order by 1", null);
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		// Schemas rather than databases are listed, sorted by name, and these stand as this
		// adapter's database names.
		return queryDBNames(createDBSourceBySource(source), "select schema_name from sys.schemas order by schema_name", null, null);
	}

	@Override
	public String getLeftDelimiter() {
		return "\"";
	}

	@Override
	public String getRightDelimiter() {
		return "\"";
	}

	@Override
	protected String getSelectVersionSql() {
		return "select version from sys.m_database";
	}
}
