package com.dornemex.bos.qing.common.exception;

public class IntegratedRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 5712236480392150631L;

	public IntegratedRuntimeException(String message) {
		super(message);
	}

	public IntegratedRuntimeException(Throwable cause) {
		super(cause);
	}

}
