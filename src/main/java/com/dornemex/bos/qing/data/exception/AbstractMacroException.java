/*
 * Base for macro failures declared by SQLHelper.processUserSQL; the shown subclasses use codes
 * 2001401 to 2001404.
 */
package com.dornemex.bos.qing.data.exception;

public abstract class AbstractMacroException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	protected AbstractMacroException(String message, int errorCode) {
		super(message, errorCode);
	}

	protected AbstractMacroException(Throwable cause, int errorCode) {
		super(cause, errorCode);
	}

	protected AbstractMacroException(int errorCode) {
		super(errorCode);
	}
}
