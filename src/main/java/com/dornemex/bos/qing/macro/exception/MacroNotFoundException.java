/*
 * Thrown by SQLMacroDomain when a requested macro id has no record.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroNotFoundException extends QingMacroException {

	private static final long serialVersionUID = 1L;

	public MacroNotFoundException() {
		super("宏不存在", 2003003);
	}
}
