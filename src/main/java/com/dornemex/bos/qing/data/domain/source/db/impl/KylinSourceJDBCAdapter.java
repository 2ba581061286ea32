/*
 * Gives the shared JDBC adapter base a Kylin driver and URL, then lists tables, views and schemas
 * through JDBC DatabaseMetaData instead of SQL. Each listing method opens its own connection with
 * getConnection and reads metadata columns by name. It closes the connection and result set in a
 * finally block, and turns any SQLException into a source exception with parseSQLException.
 * AliyunOdpsSourceJDBCAdapter extends this class to reuse the same metadata listing.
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
import com.dornemex.bos.qing.data.model.vo.LeafNode;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The database name is the Kylin project.
 */
public class KylinSourceJDBCAdapter extends AbstractDBSourceJDBCAdapter {

	public static KylinSourceJDBCAdapter newInstance() {
		return new KylinSourceJDBCAdapter();
	}

	@Override
	protected String getJDBCUrl(DBSource dataBase) {
		String port = StringUtils.isBlank(dataBase.getDbPort()) ? "7070" : dataBase.getDbPort();
		return "jdbc:kylin://" + dataBase.getDbAddress() + ":" + port + "/" + dataBase.getDbName();
	}

	@Override
	protected String getDriverClassName() {
		return "org.apache.kylin.jdbc.Driver";
	}

	@Override
	public AbstractNode getUsableEntities(QingContext qingContext, AbstractSource source) throws AbstractSourceException,
			AbstractQingIntegratedException {
		DBSource dataBase = createDBSourceBySource(source);
		FolderNode root = new FolderNode();
		root.setName(dataBase.getDbName());
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getConnection(dataBase);
			// Null catalog and schema patterns with the % table pattern match every table and view
			// the connection can see, across all schemas.
			rs = conn.getMetaData().getTables(null, null, "%", new String[] { "TABLE", "VIEW" });
			while (rs.next()) {
				LeafNode node = new LeafNode(rs.getString("TABLE_NAME"), "table");
				// REMARKS may be null, in which case the display name is set to null.
				node.setDisplayName(rs.getString("REMARKS"));
				root.addChild(node);
			}
		} catch (SQLException e) {
			throw AbstractDBSourceException.parseSQLException(e);
		} finally {
			// Runs whether listing finished or threw, so the connection is released on failure
			// too.
			CloseUtil.close(conn, null, rs);
		}
		return root;
	}

	@Override
	public List<String> getDatabaseNameList(AbstractSource source) throws AbstractDBSourceException {
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = getConnection(createDBSourceBySource(source));
			rs = conn.getMetaData().getSchemas();
			List<String> names = new ArrayList<String>();
			while (rs.next()) {
				// TABLE_SCHEM is the standard metadata column for schema names, and these schemas
				// are what this adapter returns as database names.
				names.add(rs.getString("TABLE_SCHEM"));
			}
			return names;
		} catch (SQLException e) {
			throw AbstractDBSourceException.parseSQLException(e);
		} finally {
			CloseUtil.close(conn, null, rs);
		}
	}
}
