/*
 * Gives the shared JDBC adapter base a DB2 driver class and URL with a default port. Tables and
 * views are listed, with their remarks, from the syscat catalog for the session's current schema.
 * Double quotes are used as delimiters, and the service level is read from sysibmadm as the
 * version.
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

public class DB2SourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	public static DB2SourceJDBCAdapter newInstance() {
		return new DB2SourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "50000" : dataBase.getDbPort();
		return "jdbc:db2://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "com.ibm.db2.jcc.DB2Driver";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		// Two columns come back, the name and its remarks, for tables ('T') and views ('V') in the
		// current schema only. Nothing is bound, so null is passed.
		queryTableLeafNodes(root, dataBase, "select tabname, remarks from syscat.tables where tabschema = current schema and type in ('T', 'V') order by tabname", null);
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		// sysdummy1 holds one row, so the list contains only the database the connection is
		// attached to.
		return queryDBNames(createDBSourceBySource(source), "select current server from sysibm.sysdummy1", null, null);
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
		return "select service_level from sysibmadm.env_inst_info";
	}
}
