/*
 * The owner lacks data middle office permission; the message names the user, with code 2004102.
 */
package com.dornemex.bos.qing.data.exception.dmo;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class DmoOwnerNoPermissionException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public DmoOwnerNoPermissionException(String userName) {
		super("the owner has no permission on the data middle office:" + userName, 2004102);
	}
}
