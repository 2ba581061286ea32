/*
 * Source exception carrying a message; the public constructor fixes error code 2004201, while the
 * protected one lets subclasses such as DmoNotConfigException pass their own.
 */
package kd.bos.mservice.qing.dmo.exception;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class DmoHttpException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public DmoHttpException(String message) {
		super(message, 2004201);
	}

	protected DmoHttpException(String message, int errorCode) {
		super(message, errorCode);
	}
}
