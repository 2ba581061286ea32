package com.dornemex.bos.qing.common.distribute.exception;

/**
 * A task message could not be carried to or from another server.
 */
public class TaskTransportException extends Exception {

	private static final long serialVersionUID = 1L;

	public TaskTransportException(String message, Throwable cause) {
		super(message, cause);
	}
}
