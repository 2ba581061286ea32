/*
 * Carries a fixed message and its own error code, with no cause.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroDuplicateUidException extends QingMacroException {

	private static final long serialVersionUID = 1L;

	public MacroDuplicateUidException() {
		super("宏标识已存在", 2003002);
	}
}
