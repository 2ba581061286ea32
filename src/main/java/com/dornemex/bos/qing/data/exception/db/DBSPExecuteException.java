/*
 * Stored procedure execution failure with code 2001301 that carries the SQLException's message.
 */
package com.dornemex.bos.qing.data.exception.db;

import java.sql.SQLException;

public class DBSPExecuteException extends DBExcuseException {

	private static final long serialVersionUID = 1L;

	public DBSPExecuteException(SQLException cause) {
		super(cause.getMessage(), cause, 2001301);
	}
}
