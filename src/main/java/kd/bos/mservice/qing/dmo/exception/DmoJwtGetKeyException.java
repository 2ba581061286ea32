/*
 * Wraps a cause in an AbstractSourceException with the fixed error code 2004205.
 */
package kd.bos.mservice.qing.dmo.exception;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class DmoJwtGetKeyException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public DmoJwtGetKeyException(Throwable cause) {
		super(cause, 2004205);
	}
}
