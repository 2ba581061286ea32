/*
 * An exception built from a message and a cause, passed to the base class with its own fixed error
 * code.
 */
package kd.bos.mservice.extreport.runtime.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public class DataSetInvalidParamException extends AbstractQingIntegratedException {

	private static final long serialVersionUID = 1L;

	public DataSetInvalidParamException(String message, Throwable cause) {
		super(message, cause, 8099204);
	}
}
