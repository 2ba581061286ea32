// Stand-in for the report engine's data-file failure (com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.exception.AbstractExtDataException).
package com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.exception;

public class AbstractExtDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public AbstractExtDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
