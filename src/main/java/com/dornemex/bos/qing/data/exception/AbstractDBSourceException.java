package com.dornemex.bos.qing.data.exception;

import com.dornemex.bos.qing.data.exception.db.DBExcuseException;

import java.sql.SQLException;

public abstract class AbstractDBSourceException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	protected AbstractDBSourceException(String message, int errorCode) {
		super(message, errorCode);
	}

	protected AbstractDBSourceException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

	protected AbstractDBSourceException(int errorCode) {
		super(errorCode);
	}

	/**
	 * A source exception carried inside the SQLException (e.g. a refused connection) is returned
	 * as it is; any other SQL failure becomes DBExcuseException.
	 */
	public static AbstractDBSourceException parseSQLException(SQLException e) {
		if (e.getCause() instanceof AbstractDBSourceException) {
			return (AbstractDBSourceException) e.getCause();
		}
		return new DBExcuseException(e);
	}
}
