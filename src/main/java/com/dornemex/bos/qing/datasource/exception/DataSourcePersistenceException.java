/*
 * Wraps the cause of a persistence failure and always reports the fixed error code 2004301 to the
 * base exception.
 */
package com.dornemex.bos.qing.datasource.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

public class DataSourcePersistenceException extends AbstractQingIntegratedException {

	private static final long serialVersionUID = 1L;

	public DataSourcePersistenceException(Throwable cause) {
		super(cause, 2004301);
	}
}
