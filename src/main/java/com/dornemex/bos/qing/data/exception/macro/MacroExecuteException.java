/*
 * A macro failed to run; it wraps the cause and carries code 2001403.
 */
package com.dornemex.bos.qing.data.exception.macro;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class MacroExecuteException extends AbstractMacroException {

	private static final long serialVersionUID = 1L;

	public MacroExecuteException(Throwable cause) {
		super(cause, 2001403);
	}
}
