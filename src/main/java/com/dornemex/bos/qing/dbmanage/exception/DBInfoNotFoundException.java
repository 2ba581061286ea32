/*
 * Fixed-message exception for a connection that does not exist, with code 2002003.
 */
package com.dornemex.bos.qing.dbmanage.exception;

public class DBInfoNotFoundException extends DBManageException {

	private static final long serialVersionUID = 1L;

	public DBInfoNotFoundException() {
		super("数据库连接不存在", 2002003);
	}
}
