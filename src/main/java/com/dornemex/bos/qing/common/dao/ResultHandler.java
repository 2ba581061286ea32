/*
 * Callback that turns a query's ResultSet into a value of type T for IDBExcuter.query.
 */
package com.dornemex.bos.qing.common.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultHandler<T> {

	T handle(ResultSet rs) throws SQLException;
}
