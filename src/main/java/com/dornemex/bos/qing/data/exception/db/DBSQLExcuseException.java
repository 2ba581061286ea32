/*
 * SQL execution failure with code 2001202; the message appends ", sql:" and the failing statement.
 */
package com.dornemex.bos.qing.data.exception.db;

import java.sql.SQLException;

public class DBSQLExcuseException extends DBExcuseException {

	private static final long serialVersionUID = 1L;

	public DBSQLExcuseException(SQLException cause, String sql) {
		super(cause.getMessage() + ", sql:" + sql, cause, 2001202);
	}
}
