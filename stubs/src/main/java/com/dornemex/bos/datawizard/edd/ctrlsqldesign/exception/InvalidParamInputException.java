// Stand-in for the report engine's exception com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.InvalidParamInputException.
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception;

public class InvalidParamInputException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidParamInputException(String message) {
		super(message);
	}
}
