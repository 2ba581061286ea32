/*
 * Close helpers that skip null and log failures at warn level instead of throwing. The JDBC
 * overloads close the result set, then the statement, then the connection, so each is closed
 * before the resource it came from.
 */
package com.dornemex.bos.qing.util;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class CloseUtil {

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				LogUtil.warn("close failed", e);
			}
		}
	}

	/**
	 * The array itself must be non-null, while null entries are skipped.
	 */
	public static void close(Closeable[] closeables) {
		for (Closeable closeable : closeables) {
			close(closeable);
		}
	}

	public static void close(Connection conn) {
		closeQuietly(conn);
	}

	public static void close(Statement stmt, ResultSet rs) {
		closeQuietly(rs);
		closeQuietly(stmt);
	}

	public static void close(Connection conn, Statement stmt, ResultSet rs) {
		closeQuietly(rs);
		closeQuietly(stmt);
		closeQuietly(conn);
	}

	/**
	 * A failed close is logged and does not stop the next resources from being closed.
	 */
	private static void closeQuietly(AutoCloseable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				LogUtil.warn("close failed", e);
			}
		}
	}
}
