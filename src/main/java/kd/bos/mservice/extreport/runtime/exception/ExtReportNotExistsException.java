/*
 * An exception built from a message alone, passed to the base class with its own fixed error code.
 */
package kd.bos.mservice.extreport.runtime.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public class ExtReportNotExistsException extends AbstractQingIntegratedException {

	private static final long serialVersionUID = 1L;

	public ExtReportNotExistsException(String message) {
		super(message, 8099101);
	}
}
