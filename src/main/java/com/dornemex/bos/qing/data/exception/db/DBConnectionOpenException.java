/*
 * Connection open failure with code 2001101 that reuses its cause's message; cause must not be
 * null.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBConnectionOpenException extends AbstractDBConnectException {

	private static final long serialVersionUID = 1L;

	public DBConnectionOpenException(Throwable cause) {
		super(cause.getMessage(), cause, 2001101);
	}
}
