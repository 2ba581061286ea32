/*
 * Base of the data source exceptions; each constructor passes an integer error code, with an
 * optional message and cause, to AbstractQingIntegratedException.
 */
package com.dornemex.bos.qing.data.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public abstract class AbstractSourceException extends AbstractQingIntegratedException {

	private static final long serialVersionUID = 1L;

	protected AbstractSourceException(String message, int errorCode) {
		super(message, errorCode);
	}

	protected AbstractSourceException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

	protected AbstractSourceException(Throwable cause, int errorCode) {
		super(cause, errorCode);
	}

	protected AbstractSourceException(int errorCode) {
		super(errorCode);
	}
}
