// Stand-in for the report engine's exception com.dornemex.bos.datawizard.edd.ctrlreport.macro.exception.ExtMacroException.
package com.dornemex.bos.datawizard.edd.ctrlreport.macro.exception;

public class ExtMacroException extends Exception {

	private static final long serialVersionUID = 1L;

	public ExtMacroException(Throwable cause) {
		super(cause);
	}
}
