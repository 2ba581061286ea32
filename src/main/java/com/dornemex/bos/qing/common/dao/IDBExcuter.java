/*
 * Runs parameterized SQL: query passes the ResultSet to a ResultHandler and returns its value,
 * execute runs a statement with no result, and genStringId produces a new string ID for the named
 * table.
 */
package com.dornemex.bos.qing.common.dao;

import java.sql.SQLException;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public interface IDBExcuter {

	<T> T query(String sql, Object[] params, ResultHandler<T> handler) throws AbstractQingIntegratedException, SQLException;

	void execute(String sql, Object[] params) throws AbstractQingIntegratedException, SQLException;

	String genStringId(String tableName) throws AbstractQingIntegratedException, SQLException;
}
