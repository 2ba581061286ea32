/*
 * Defines the system exception used for extended-report management errors. The public constructor
 * wraps a cause under the fixed code 8099000. The protected constructors let subclasses supply
 * their own message, cause and code.
 */
package kd.bos.mservice.extreport.manage.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

public class ExtReportManagementException extends AbstractQingSystemException {

	private static final long serialVersionUID = 4151246241060546054L;

	public ExtReportManagementException(Throwable e) {
		super(e, 8099000);
	}

	protected ExtReportManagementException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

	protected ExtReportManagementException(String message, int errorCode) {
		super(message, errorCode);
	}

	protected ExtReportManagementException(Throwable cause, int errorCode) {
		super(cause, errorCode);
	}

	protected ExtReportManagementException(int errorCode) {
		super(errorCode);
	}
}
