/*
 * Executes one parameterised query per call. A fresh connection comes from the provider and values
 * are bound by position. The handler turns the open result set into the returned value, and then
 * the connection, statement and result set are closed.
 */
package com.dornemex.bos.qing.data.domain.source.db.query;

import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.data.domain.source.db.IConnectionProvider;
import com.dornemex.bos.qing.data.domain.source.db.util.SQLHelper;
import com.dornemex.bos.qing.data.exception.db.AbstractDBConnectException;
import com.dornemex.bos.qing.util.CloseUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Runs one query on a connection of its own and closes everything afterwards. A connection
 * failure reaches the caller as the cause of an SQLException.
 */
public class DBQueryRunner {

	private IConnectionProvider connectionProvider;

	public DBQueryRunner(IConnectionProvider connectionProvider) {
		this.connectionProvider = connectionProvider;
	}

	public <T> T query(String sql, ResultHandler<T> handler, Object... params) throws SQLException {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = connectionProvider.prepareConn();
			ps = conn.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					// JDBC positions start at 1, so params[0] fills the first ?.
					SQLHelper.setParams(ps, i + 1, params[i]);
				}
			}
			rs = ps.executeQuery();
			// The handler must finish reading here, because the finally block closes the result
			// set as soon as this returns.
			return handler.handle(rs);
		} catch (AbstractDBConnectException e) {
			// The cause is kept so that AbstractDBSourceException.parseSQLException can return the
			// original connection exception.
			throw new SQLException(e.getMessage(), e);
		} finally {
			CloseUtil.close(conn, ps, rs);
		}
	}
}
