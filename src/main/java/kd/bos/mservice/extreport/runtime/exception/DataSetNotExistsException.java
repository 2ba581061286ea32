/*
 * An exception built from a message, with or without a cause; both constructors pass the same
 * fixed error code to the base class.
 */
package kd.bos.mservice.extreport.runtime.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public class DataSetNotExistsException extends AbstractQingIntegratedException {

	private static final long serialVersionUID = 1L;

	public DataSetNotExistsException(String message) {
		super(message, 8099201);
	}

	public DataSetNotExistsException(String message, Throwable cause) {
		super(message, cause, 8099201);
	}
}
