/*
 * Stand-in for the hosting platform's database access: runs SQL with parameters over JDBC on the
 * repository database (the settings qing.db.url, qing.db.user, qing.db.password). Inside a
 * transaction the thread keeps one connection until the outermost end(); outside one, each
 * statement runs on its own auto-commit connection. SQL errors come out as KDException with the
 * SQLException as cause.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.UUID;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {

	private static final ThreadLocal<Transaction> CURRENT_TX = new ThreadLocal<Transaction>();

	private static class Transaction {
		private Connection connection;
		private int depth;
		private boolean rollback;
	}

	/**
	 * The route argument is ignored here, in execute and in getConnection(DBRoute): each statement
	 * goes to the one database named by qing.db.url, whereas the platform's DB sends it to the
	 * database the route names.
	 */
	public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			connection = getConnection();
			ps = prepare(connection, sql, params);
			rs = ps.executeQuery();
			return handler.handle(rs);
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQL, e.getMessage());
		} finally {
			close(rs, ps, connection);
		}
	}

	public static int execute(DBRoute route, String sql, Object[] params) {
		Connection connection = null;
		PreparedStatement ps = null;
		try {
			connection = getConnection();
			ps = prepare(connection, sql, params);
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQL, e.getMessage());
		} finally {
			close(null, ps, connection);
		}
	}

	public static String genStringId(String tableName) {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static void beginRequired() {
		Transaction tx = CURRENT_TX.get();
		if (tx == null) {
			tx = new Transaction();
			try {
				tx.connection = openConnection();
				tx.connection.setAutoCommit(false);
			} catch (SQLException e) {
				throw new KDException(e, BosErrorCode.sQL, e.getMessage());
			}
			CURRENT_TX.set(tx);
		}
		tx.depth++;
	}

	public static void markRollback() {
		Transaction tx = CURRENT_TX.get();
		if (tx != null) {
			tx.rollback = true;
		}
	}

	public static void end() {
		Transaction tx = CURRENT_TX.get();
		if (tx == null || --tx.depth > 0) {
			return;
		}
		CURRENT_TX.remove();
		try {
			if (tx.rollback) {
				tx.connection.rollback();
			} else {
				tx.connection.commit();
			}
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQL, e.getMessage());
		} finally {
			try {
				tx.connection.close();
			} catch (SQLException e) {
				// the connection is dropped either way
			}
		}
	}

	public static Connection getConnection(DBRoute route) throws SQLException {
		return openConnection();
	}

	private static Connection getConnection() throws SQLException {
		Transaction tx = CURRENT_TX.get();
		return tx != null ? tx.connection : openConnection();
	}

	private static Connection openConnection() throws SQLException {
		return DriverManager.getConnection(System.getProperty("qing.db.url", "jdbc:postgresql://localhost:5432/test"),
				System.getProperty("qing.db.user", "postgres"), System.getProperty("qing.db.password", ""));
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object[] params) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				Object param = params[i];
				if (param instanceof java.util.Date && !(param instanceof java.sql.Date) && !(param instanceof java.sql.Time)
						&& !(param instanceof Timestamp)) {
					param = new Timestamp(((java.util.Date) param).getTime());
				}
				ps.setObject(i + 1, param);
			}
		}
		return ps;
	}

	private static void close(ResultSet rs, PreparedStatement ps, Connection connection) {
		try {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			if (connection != null && CURRENT_TX.get() == null) {
				connection.close();
			}
		} catch (SQLException e) {
			// closing errors do not change the result
		}
	}
}
