/*
 * Missing permission on the data middle office, with a fixed message and code 2004101.
 */
package com.dornemex.bos.qing.data.exception.dmo;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class DmoNoPermissionException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public DmoNoPermissionException() {
		super("no permission on the data middle office", 2004101);
	}
}
