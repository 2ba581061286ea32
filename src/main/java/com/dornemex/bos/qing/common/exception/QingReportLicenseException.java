/*
 * License-check failure for the report license: 3010004 for a failed check, 3010005 when there is
 * no license, 3010006 when the user is not registered.
 */
package com.dornemex.bos.qing.common.exception;

public class QingReportLicenseException extends AbstractQingIntegratedException {

	private static final long serialVersionUID = 1L;

	public static final int CHECK_FAILED = 3010004;

	/**
	 * Built once at class initialisation, so every throw reuses one object and a stack trace that
	 * points there, not at the throw site.
	 */
	public static final QingReportLicenseException NoLicenseException = new QingReportLicenseException("no Qing Report License", 3010005);

	public static final QingReportLicenseException NotRegisteredUserException = new QingReportLicenseException("user is not registered in Qing Report License", 3010006);

	public QingReportLicenseException(String message) {
		super(message, CHECK_FAILED);
	}

	public QingReportLicenseException(String message, int errorCode) {
		super(message, errorCode);
	}
}
