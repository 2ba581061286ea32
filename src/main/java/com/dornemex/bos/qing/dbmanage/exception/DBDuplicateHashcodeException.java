/*
 * Reports a connection whose digest already exists, passing that connection's name as the message
 * with code 2002002.
 */
package com.dornemex.bos.qing.dbmanage.exception;

public class DBDuplicateHashcodeException extends DBManageException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param existName 已有的相同连接的名称
	 */
	public DBDuplicateHashcodeException(String existName) {
		super(existName, 2002002);
	}
}
