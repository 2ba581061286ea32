/*
 * Failure with code 2001103 when the driver needs a newer JDK; the message names the driver class.
 */
package com.dornemex.bos.qing.data.exception.db;

public class DBDriverUnsupportedJDKVersionException extends AbstractDBConnectException {

	private static final long serialVersionUID = 1L;

	public DBDriverUnsupportedJDKVersionException(Throwable cause, String driverClassName) {
		super("driver needs a newer JDK:" + driverClassName, cause, 2001103);
	}
}
