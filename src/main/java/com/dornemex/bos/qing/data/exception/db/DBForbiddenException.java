/*
 * Connection refusal with the caller's message and code 2001104.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBForbiddenException extends AbstractDBConnectException {

	private static final long serialVersionUID = 1L;

	public DBForbiddenException(String message) {
		super(message, 2001104);
	}
}
