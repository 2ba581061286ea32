/*
 * Gives the shared JDBC adapter base a PostgreSQL driver and URL with a default port. Relations in
 * the current schema are listed from pg_class with their comments, non-template databases serve as
 * database names, names are quoted with double quotes and version() supplies the version.
 * GaussDB200300SourceJDBCAdapter and GreenplumSourceJDBCAdapter inherit these queries.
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

public class PostgreSQLSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	public static PostgreSQLSourceJDBCAdapter newInstance() {
		return new PostgreSQLSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "5432" : dataBase.getDbPort();
		return "jdbc:postgresql://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "org.postgresql.Driver";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		// relkind r, v, m and p select ordinary tables, views, materialized views and partitioned
		// tables. The join to pg_namespace restricts them to current_schema(), and obj_description
		// is cast to varchar so the comment arrives as text.
		queryTableLeafNodes(root, dataBase, "select c.relname, cast(obj_description(c.oid) as varchar) from pg_class c join pg_namespace n on n.oid = c.relnamespace where c.relkind in ('r', 'v', 'm', 'p') and n.nspname = current_schema() order by c.relname", null);
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		// Template databases are left out, and the rest come back sorted by name.
		return queryDBNames(createDBSourceBySource(source), "select datname from pg_database where datistemplate = false order by datname", null, null);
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
		return "select version()";
	}
}
