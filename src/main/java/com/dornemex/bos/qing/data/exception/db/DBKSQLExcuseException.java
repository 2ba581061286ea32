/*
 * KSQL execution failure with code 2001203; the message appends ", ksql:" and the statement.
 */
package com.dornemex.bos.qing.data.exception.db;

import java.sql.SQLException;

public class DBKSQLExcuseException extends DBExcuseException {

	private static final long serialVersionUID = 1L;

	public DBKSQLExcuseException(SQLException cause, String sql) {
		super(cause.getMessage() + ", ksql:" + sql, cause, 2001203);
	}
}
