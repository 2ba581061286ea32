/*
 * Base for failures while obtaining a connection; DBQueryRunner wraps any of them in an
 * SQLException. The shown subclasses use codes 2001101 to 2001104.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public abstract class AbstractDBConnectException extends AbstractDBSourceException {

	private static final long serialVersionUID = 1L;

	protected AbstractDBConnectException(String message, int errorCode) {
		super(message, errorCode);
	}

	protected AbstractDBConnectException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}
}
