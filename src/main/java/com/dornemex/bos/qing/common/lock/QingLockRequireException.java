package com.dornemex.bos.qing.common.lock;

/**
 * A lock could not be taken.
 */
public class QingLockRequireException extends Exception {

	private static final long serialVersionUID = 1L;

	public QingLockRequireException(String message) {
		super(message);
	}
}
