/*
 * Opens SQLite database files through JDBC and lists their tables, views and attached databases.
 * Only the address reaches the URL, so the port and the database name do not affect the
 * connection. The database name only labels the root node of the entity tree.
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

import java.util.List;

/**
 * The address is the path of the database file.
 */
public class SqliteSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	public static SqliteSourceJDBCAdapter newInstance() {
		return new SqliteSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		// E.g. address "x.db" gives "jdbc:sqlite:x.db".
		return "jdbc:sqlite:" + dataBase.getDbAddress();
	}

	@Override
	protected String getDriverClassName() {
		return "org.sqlite.JDBC";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		// sqlite_master holds one row per schema object; only tables and views are kept, sorted by
		// name.
		queryTableLeafNodes(root, dataBase, "select name from sqlite_master where type in ('table', 'view') order by name", null);
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		return queryDBNames(createDBSourceBySource(source), "select name from pragma_database_list", null, null);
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
		return "select sqlite_version()";
	}
}
