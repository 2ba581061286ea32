/*
 * Thrown by SQLHelper.ksqlToDialect for a KSQL statement, with a fixed message and code 2001204.
 */
package com.dornemex.bos.qing.data.exception.db;

import com.dornemex.bos.qing.data.exception.AbstractDBSourceException;

public class DBKSQLNotSupportException extends AbstractDBSourceException {

	private static final long serialVersionUID = 1L;

	public DBKSQLNotSupportException() {
		super("KSQL is not supported by this connection", 2001204);
	}
}
