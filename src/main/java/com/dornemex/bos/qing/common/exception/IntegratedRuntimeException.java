/*
 * Integrated exception that always carries error code 3099000; it extends Exception through its
 * parents, so it is checked and callers must declare or catch it.
 */
package com.dornemex.bos.qing.common.exception;

public class IntegratedRuntimeException extends AbstractQingIntegratedException {

	private static final long serialVersionUID = 5712236480392150631L;

	public IntegratedRuntimeException(String message) {
		super(message, 3099000);
	}

	public IntegratedRuntimeException(Throwable cause) {
		super(cause, 3099000);
	}

}
