/*
 * Pools raw JDBC connections in one deque per key, the key joining driver class, URL, user and
 * password. Callers always get a proxy. Its close rolls back any open transaction and returns the
 * real connection to the deque, or closes it when ten are already idle. Borrowing takes idle
 * connections until one passes isValid, closing each one that fails, and opens a new connection
 * through DriverManager when none is left.
 */
package com.dornemex.bos.qing.data.domain.source.db;

import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Keeps idle connections per driver, URL and user. Closing a handed-out connection rolls back
 * what it left open and puts it back for the next caller.
 */
public class JDBCConnectionPool {

	/**
	 * Cap on idle connections per key; connections in use are not counted, so more than ten can be
	 * open at once.
	 */
	private static final int MAX_IDLE = 10;

	/**
	 * Seconds given to Connection.isValid.
	 */
	private static final int VALID_TIMEOUT = 3;

	private static final Map<String, Deque<Connection>> IDLE = new ConcurrentHashMap<String, Deque<Connection>>();

	public static class JDBCModel {
		private String driverClassName;
		private String url;
		private String user;
		private String password;

		public JDBCModel(String driverClassName, String url, String user, String password) {
			this.driverClassName = driverClassName;
			this.url = url;
			this.user = user;
			this.password = password;
		}

		private String getKey() {
			return driverClassName + "|" + url + "|" + user + "|" + password;
		}
	}

	public static Connection getConnectionFromPool(JDBCModel model) throws Exception {
		// computeIfAbsent gives each key one deque, even when threads ask for a new key at the
		// same time.
		Deque<Connection> idle = IDLE.computeIfAbsent(model.getKey(), key -> new ConcurrentLinkedDeque<Connection>());
		Connection conn;
		while ((conn = idle.poll()) != null) {
			if (isUsable(conn)) {
				return wrap(conn, idle);
			}
			CloseUtil.close(conn);
		}
		// A new connection is also wrapped, so it joins this key's deque when closed.
		conn = DriverManager.getConnection(model.url, model.user, model.password);
		return wrap(conn, idle);
	}

	private static boolean isUsable(Connection conn) {
		try {
			return conn.isValid(VALID_TIMEOUT);
		} catch (SQLException e) {
			return false;
		}
	}

	private static Connection wrap(final Connection conn, final Deque<Connection> idle) {
		return (Connection) Proxy.newProxyInstance(JDBCConnectionPool.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new InvocationHandler() {
					// Only the first close of a proxy gives the connection back, so closing twice
					// cannot put it in the deque twice.
					private boolean closed;

					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						String name = method.getName();
						if ("close".equals(name)) {
							if (!closed) {
								closed = true;
								giveBack(conn, idle);
							}
							return null;
						} else if ("isClosed".equals(name)) {
							// isClosed still answers after close and then reports true, even
							// though the real connection may be sitting in the pool.
							return closed || conn.isClosed();
						} else if (closed) {
							// Every other call after close fails, so a stale proxy cannot touch a
							// connection that another caller may now hold.
							throw new SQLException("connection is closed");
						}
						try {
							return method.invoke(conn, args);
						} catch (InvocationTargetException e) {
							// Unwraps the reflection wrapper, so callers see the driver's own
							// SQLException.
							throw e.getCause();
						}
					}
				});
	}

	private static void giveBack(Connection conn, Deque<Connection> idle) {
		try {
			if (conn.isClosed()) {
				return;
			}
			if (!conn.getAutoCommit()) {
				// Undoes uncommitted work, so the next borrower starts without it.
				conn.rollback();
			}
			if (idle.size() < MAX_IDLE) {
				idle.offer(conn);
				return;
			}
		} catch (SQLException e) {
			LogUtil.warn("return pooled connection failed", e);
		}
		// Reached when the deque is full or when a check or the rollback threw; the connection is
		// then closed instead of pooled.
		CloseUtil.close(conn);
	}
}
