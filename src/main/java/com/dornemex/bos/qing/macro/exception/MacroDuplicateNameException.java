/*
 * Carries a fixed message and error code, with no cause attached.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroDuplicateNameException extends QingMacroException {

	private static final long serialVersionUID = 1L;

	public MacroDuplicateNameException() {
		super("宏名称已存在", 2003001);
	}
}
