/*
 * Adapts the Qing IDBExcuter interface to the platform DB API on the meta route, through one
 * shared stateless instance. Queries pass the caller's ResultHandler through a platform
 * ResultSetHandler. Runtime exceptions from query and execute are unwrapped to their SQLException
 * cause when there is one.
 */
package kd.bos.mservice.qingshared.common.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class DBExcuterImpl implements IDBExcuter {

	private static final DBExcuterImpl INSTANCE = new DBExcuterImpl();

	public static DBExcuterImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public <T> T query(String sql, Object[] params, final ResultHandler<T> handler) throws AbstractQingIntegratedException, SQLException {
		try {
			return DB.query(DBRoute.meta, sql, params, new ResultSetHandler<T>() {
				@Override
				public T handle(ResultSet rs) throws SQLException {
					return handler.handle(rs);
				}
			});
		} catch (RuntimeException e) {
			// toSQLException either throws the SQL cause itself or returns the original exception,
			// which is rethrown here.
			throw toSQLException(e);
		}
	}

	@Override
	public void execute(String sql, Object[] params) throws AbstractQingIntegratedException, SQLException {
		try {
			DB.execute(DBRoute.meta, sql, params);
		} catch (RuntimeException e) {
			throw toSQLException(e);
		}
	}

	@Override
	public String genStringId(String tableName) throws AbstractQingIntegratedException, SQLException {
		// Not wrapped, so runtime exceptions from id generation propagate unchanged.
		return DB.genStringId(tableName);
	}

	/**
	 * Unwraps only a direct SQLException cause; a more deeply nested one is returned as is.
	 */
	static RuntimeException toSQLException(RuntimeException e) throws SQLException {
		if (e.getCause() instanceof SQLException) {
			throw (SQLException) e.getCause();
		}
		return e;
	}
}
