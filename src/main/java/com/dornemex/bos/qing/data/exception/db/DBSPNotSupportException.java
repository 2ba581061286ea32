/*
 * Stored procedures unsupported; code 2001304, with no message.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBSPNotSupportException extends DBExcuseException {

	private static final long serialVersionUID = 1L;

	public DBSPNotSupportException() {
		super(2001304);
	}
}
