/*
 * Checked base exception that carries an integer error code next to the usual message and cause;
 * every constructor takes the code, and the final field keeps it fixed once set.
 */
package com.dornemex.bos.qing.common.exception;

public class AbstractQingException extends Exception {

	private static final long serialVersionUID = -2370290373218766475L;

	private final int errorCode;

	public AbstractQingException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public AbstractQingException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public AbstractQingException(Throwable cause, int errorCode) {
		super(cause);
		this.errorCode = errorCode;
	}

	public AbstractQingException(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
