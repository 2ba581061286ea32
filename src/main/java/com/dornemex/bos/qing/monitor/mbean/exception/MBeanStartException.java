/*
 * Checked exception that hands its message and cause straight to Exception.
 */
package com.dornemex.bos.qing.monitor.mbean.exception;

public class MBeanStartException extends Exception {

	private static final long serialVersionUID = 1L;

	public MBeanStartException(String message, Throwable cause) {
		super(message, cause);
	}
}
