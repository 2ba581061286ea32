/*
 * A macro has no database set; the message names the macro, with code 2001402.
 */
package com.dornemex.bos.qing.data.exception.macro;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class MacroDBUnsetException extends AbstractMacroException {

	private static final long serialVersionUID = 1L;

	public MacroDBUnsetException(String macroName) {
		super("macro has no database:" + macroName, 2001402);
	}
}
