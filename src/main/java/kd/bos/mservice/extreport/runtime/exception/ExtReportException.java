/*
 * An exception built from either a message or a cause; both constructors pass the same fixed error
 * code to the base class.
 */
package kd.bos.mservice.extreport.runtime.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public class ExtReportException extends AbstractQingIntegratedException {

	private static final long serialVersionUID = 1L;

	public ExtReportException(String message) {
		super(message, 8099103);
	}

	public ExtReportException(Throwable cause) {
		super(cause, 8099103);
	}
}
