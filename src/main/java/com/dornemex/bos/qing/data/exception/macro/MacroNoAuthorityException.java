/*
 * The user lacks authority to use a macro; code 2001404, with no message.
 */
package com.dornemex.bos.qing.data.exception.macro;

import com.dornemex.bos.qing.data.exception.AbstractMacroException;

public class MacroNoAuthorityException extends AbstractMacroException {

	private static final long serialVersionUID = 1L;

	public MacroNoAuthorityException() {
		super(2001404);
	}
}
