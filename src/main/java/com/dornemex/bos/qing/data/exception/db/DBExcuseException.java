/*
 * General SQL execution failure with code 2001201, which parseSQLException returns for
 * non-connection errors. The public constructors add the SQL or the vendor details to the message,
 * e.g. "x", 1 and "42000" give "x (vendor code 1, sql state 42000)". The protected ones let
 * subclasses choose their own code.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public class DBExcuseException extends AbstractDBSourceException {

	private static final long serialVersionUID = 1L;

	public DBExcuseException(Throwable cause) {
		super(cause.getMessage(), cause, 2001201);
	}

	public DBExcuseException(Throwable cause, String sql) {
		super(cause.getMessage() + ", sql:" + sql, cause, 2001201);
	}

	public DBExcuseException(String message, int vendorCode, String sqlState) {
		super(message + " (vendor code " + vendorCode + ", sql state " + sqlState + ")", 2001201);
	}

	protected DBExcuseException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

	protected DBExcuseException(int errorCode) {
		super(errorCode);
	}
}
