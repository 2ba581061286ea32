/*
 * No macro matches the given uid; the uid is appended to the message, with code 2001401.
 */
package com.dornemex.bos.qing.data.exception.macro;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class MacroNotFoundException extends AbstractMacroException {

	private static final long serialVersionUID = 1L;

	public MacroNotFoundException(String uid) {
		super("macro not found:" + uid, 2001401);
	}
}
