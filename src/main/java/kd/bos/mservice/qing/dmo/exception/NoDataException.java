/*
 * Source exception carrying the caller's message and the fixed error code 2004203.
 */
package kd.bos.mservice.qing.dmo.exception;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class NoDataException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public NoDataException(String message) {
		super(message, 2004203);
	}
}
