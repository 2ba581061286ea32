/*
 * Root macro exception. Wrapping a cause always uses one fixed error code, while subclasses set
 * their own message and code.
 */
package com.dornemex.bos.qing.macro.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

public class QingMacroException extends AbstractQingSystemException {

	private static final long serialVersionUID = 1L;

	public QingMacroException(Throwable cause) {
		super(cause, 2003000);
	}

	protected QingMacroException(String message, int errorCode) {
		super(message, errorCode);
	}
}
