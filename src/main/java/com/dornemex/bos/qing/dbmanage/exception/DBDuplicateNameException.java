/*
 * Fixed-message exception for a connection name that is already taken, with code 2002001.
 */
package com.dornemex.bos.qing.dbmanage.exception;

public class DBDuplicateNameException extends DBManageException {

	private static final long serialVersionUID = 1L;

	public DBDuplicateNameException() {
		super("数据库连接名称已存在", 2002001);
	}
}
