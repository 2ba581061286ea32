// Stand-in for the report engine's exception com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException.
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception;

public class CtrlReportException extends Exception {

	private static final long serialVersionUID = 1L;

	public CtrlReportException(String message) {
		super(message);
	}

	public CtrlReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
