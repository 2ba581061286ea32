/*
 * Gives the shared JDBC adapter base a MySQL Connector/J driver and URL with fixed connection
 * options. Tables of the configured database are listed with their comments from
 * information_schema. Database names come from show databases together with a set of system schema
 * names, backticks are the delimiters, and version() supplies the version.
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

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MySQLSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	/**
	 * The four schemas MySQL creates for itself; the set is handed to queryDBNames along with the
	 * show databases query.
	 */
	private static final Set<String> SYSTEM_DBS = new HashSet<String>(Arrays.asList("information_schema", "mysql", "performance_schema", "sys"));

	public static MySQLSourceJDBCAdapter newInstance() {
		return new MySQLSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "3306" : dataBase.getDbPort();
		return "jdbc:mysql://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName() + "?useUnicode=true&characterEncoding=utf8&useSSL=false";
	}

	@Override
	protected String getDriverClassName() {
		return "com.mysql.cj.jdbc.Driver";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		// Binding the database name to the placeholder limits the listing to that schema, and
		// table_comment comes back as the second column.
		queryTableLeafNodes(root, dataBase, "select table_name, table_comment from information_schema.TABLES where table_schema = ? order by table_name", new Object[] { dataBase.getDbName() });
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		return queryDBNames(createDBSourceBySource(source), "show databases", null, SYSTEM_DBS);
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
		return "select version()";
	}
}
