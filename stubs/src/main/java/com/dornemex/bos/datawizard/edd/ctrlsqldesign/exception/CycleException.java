// Stand-in for the report engine's exception com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CycleException.
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception;

public class CycleException extends Exception {

	private static final long serialVersionUID = 1L;

	public CycleException(String message) {
		super(message);
	}
}
