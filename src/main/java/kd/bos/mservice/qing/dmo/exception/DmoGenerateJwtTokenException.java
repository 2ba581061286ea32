/*
 * An AbstractSourceException that wraps a cause and passes the fixed error code 2004204 to its
 * base class.
 */
package kd.bos.mservice.qing.dmo.exception;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class DmoGenerateJwtTokenException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public DmoGenerateJwtTokenException(Throwable cause) {
		super(cause, 2004204);
	}
}
