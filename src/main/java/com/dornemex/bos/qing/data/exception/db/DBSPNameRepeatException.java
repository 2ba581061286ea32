/*
 * Stored procedure name conflict with code 2001302 and no message.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBSPNameRepeatException extends DBExcuseException {

	private static final long serialVersionUID = 1L;

	public DBSPNameRepeatException() {
		super(2001302);
	}
}
