/*
 * License-check failure for the analysis license: 3010001 for a failed check, 3010002 when there
 * is no license, 3010003 when the user is not registered.
 */
package com.dornemex.bos.qing.common.exception;

public class QingLicenseException extends AbstractQingIntegratedException {

	private static final long serialVersionUID = 1L;

	public static final int CHECK_FAILED = 3010001;

	/**
	 * Shared instances built once at class initialisation: their stack traces point there, not at
	 * the throw site.
	 */
	public static final QingLicenseException NoLicenseException = new QingLicenseException("no Qing Analysis License", 3010002);

	public static final QingLicenseException NotRegisteredUserException = new QingLicenseException("user is not registered in Qing Analysis License", 3010003);

	public QingLicenseException(String message) {
		super(message, CHECK_FAILED);
	}

	public QingLicenseException(String message, int errorCode) {
		super(message, errorCode);
	}
}
