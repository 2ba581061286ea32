/*
 * Model parsing failure carrying the caller's message and code 2004001.
 */
package com.dornemex.bos.qing.data.exception;

public class ModelParseException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public ModelParseException(String message) {
		super(message, 2004001);
	}
}
