/*
 * Thrown by SQLHelper.getExecResultSet when a procedure returns no result set; code 2001303.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBSPNotFoundResultSetException extends DBExcuseException {

	private static final long serialVersionUID = 1L;

	public DBSPNotFoundResultSetException() {
		super(2001303);
	}
}
