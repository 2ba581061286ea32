/*
 * Abstract sibling of the integrated branch; its constructors only forward to
 * AbstractQingException, so callers can catch the two kinds apart.
 */
package com.dornemex.bos.qing.common.exception;

public abstract class AbstractQingSystemException extends AbstractQingException {

	private static final long serialVersionUID = 1L;

	public AbstractQingSystemException(String message, int errorCode) {
		super(message, errorCode);
	}

	public AbstractQingSystemException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

	public AbstractQingSystemException(Throwable cause, int errorCode) {
		super(cause, errorCode);
	}

	public AbstractQingSystemException(int errorCode) {
		super(errorCode);
	}
}
