/*
 * Abstract checked branch for integration-layer errors that IDBExcuter and ITransactionManagement
 * declare; each constructor passes message, cause and code straight to AbstractQingException.
 */
package com.dornemex.bos.qing.common.exception;

public abstract class AbstractQingIntegratedException extends AbstractQingException {

	private static final long serialVersionUID = 1L;

	public AbstractQingIntegratedException(String message, int errorCode) {
		super(message, errorCode);
	}

	public AbstractQingIntegratedException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

	public AbstractQingIntegratedException(Throwable cause, int errorCode) {
		super(cause, errorCode);
	}

	public AbstractQingIntegratedException(int errorCode) {
		super(errorCode);
	}
}
