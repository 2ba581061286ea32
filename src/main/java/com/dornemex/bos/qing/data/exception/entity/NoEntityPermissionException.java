/*
 * Missing permission on an entity; the entity name is appended to the message, with code 2004002.
 */
package com.dornemex.bos.qing.data.exception.entity;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class NoEntityPermissionException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public NoEntityPermissionException(String entityName) {
		super("no permission on entity:" + entityName, 2004002);
	}
}
