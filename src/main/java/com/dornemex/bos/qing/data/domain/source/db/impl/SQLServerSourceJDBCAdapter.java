/*
 * Connects to SQL Server through JDBC and lists its tables, views and databases for the shared
 * base adapter. The base class opens connections from getJDBCUrl and getDriverClassName.
 * getUsableEntities and getDatabaseNameList hand catalog queries to the base helpers
 * queryTableLeafNodes and queryDBNames. The bracket delimiters quote identifiers.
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

public class SQLServerSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	/**
	 * SQL Server's built-in databases, passed as the last argument of queryDBNames along with the
	 * database list query.
	 */
	private static final Set<String> SYSTEM_DBS = new HashSet<String>(Arrays.asList("master", "tempdb", "model", "msdb"));

	public static SQLServerSourceJDBCAdapter newInstance() {
		return new SQLServerSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "1433" : dataBase.getDbPort();
		return "jdbc:sqlserver://" + dataBase.getDbAddress() + ":" + port + ";DatabaseName=" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		// Type 'U' is a user table and 'V' a view, so procedures and other system objects stay out
		// of the tree.
		queryTableLeafNodes(root, dataBase, "select name from sys.objects where type in ('U', 'V') order by name", null);
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		return queryDBNames(createDBSourceBySource(source), "select name from sys.databases order by name", null, SYSTEM_DBS);
	}

	@Override
	public String getLeftDelimiter() {
		return "[";
	}

	@Override
	public String getRightDelimiter() {
		return "]";
	}

	@Override
	protected String getSelectVersionSql() {
		return "select @@version";
	}
}
