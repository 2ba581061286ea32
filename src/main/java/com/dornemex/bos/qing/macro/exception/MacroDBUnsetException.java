/*
 * Thrown when a macro's stored connection cannot yield a data source.
 */
package com.dornemex.bos.qing.macro.exception;

public class MacroDBUnsetException extends QingMacroException {

	private static final long serialVersionUID = 1L;

	public MacroDBUnsetException() {
		super("宏的数据库连接不存在", 2003004);
	}
}
