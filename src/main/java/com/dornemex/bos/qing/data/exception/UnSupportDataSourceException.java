/*
 * Unsupported data source, carrying the caller's message and code 2001001.
 */
package com.dornemex.bos.qing.data.exception;

public class UnSupportDataSourceException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public UnSupportDataSourceException(String message) {
		super(message, 2001001);
	}
}
