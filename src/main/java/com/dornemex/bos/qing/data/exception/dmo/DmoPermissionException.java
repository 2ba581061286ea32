/*
 * Missing data middle office permission on a named item; the item is appended to the message, with
 * code 2004103.
 */
package com.dornemex.bos.qing.data.exception.dmo;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class DmoPermissionException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public DmoPermissionException(String item) {
		super("no permission on the data middle office " + item, 2004103);
	}
}
