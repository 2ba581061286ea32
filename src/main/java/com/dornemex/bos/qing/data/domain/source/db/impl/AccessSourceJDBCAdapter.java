/*
 * Lets the shared JDBC adapter base open a database file: it supplies the UCanAccess driver class
 * and a URL built from the file path. It lists tables from the driver's information_schema under
 * the PUBLIC schema, and reports catalog names as database names. The root folder node takes the
 * source's database name, and square brackets are returned as the delimiter pair.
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
public class AccessSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	public static AccessSourceJDBCAdapter newInstance() {
		return new AccessSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		return "jdbc:ucanaccess://" + dataBase.getDbAddress();
	}

	@Override
	protected String getDriverClassName() {
		return "net.ucanaccess.jdbc.UcanaccessDriver";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		// The query has no placeholders, so null goes in place of bind values; rows come back
		// sorted by table name.
		queryTableLeafNodes(root, dataBase, "select table_name from information_schema.tables where table_schema = 'PUBLIC' order by table_name", null);
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		return queryDBNames(createDBSourceBySource(source), "select catalog_name from information_schema.information_schema_catalog_name", null, null);
	}

	@Override
	public String getLeftDelimiter() {
		return "[";
	}

	@Override
	public String getRightDelimiter() {
		return "]";
	}
}
