/*
 * Driver failure with code 2001102 whose message names the driver class; it can be built with or
 * without a cause.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBDriverException extends AbstractDBConnectException {

	private static final long serialVersionUID = 1L;

	public DBDriverException(Throwable cause, String driverClassName) {
		super("driver unavailable:" + driverClassName, cause, 2001102);
	}

	public DBDriverException(String driverClassName) {
		super("driver unavailable:" + driverClassName, 2001102);
	}
}
