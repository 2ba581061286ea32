/*
 * Base of the connection-management exceptions. Wrapping a cause uses code 2002000, while
 * subclasses supply their own message and code through the protected constructor.
 */
package com.dornemex.bos.qing.dbmanage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

public class DBManageException extends AbstractQingSystemException {

	private static final long serialVersionUID = 1L;

	public DBManageException(Throwable cause) {
		super(cause, 2002000);
	}

	protected DBManageException(String message, int errorCode) {
		super(message, errorCode);
	}
}
