/*
 * System exception of the publish module that wraps a cause under the fixed error code 2005000.
 */
package com.dornemex.bos.qing.publish.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingSystemException;

public class PublishException extends AbstractQingSystemException {

	private static final long serialVersionUID = 1L;

	public PublishException(Throwable cause) {
		super(cause, 2005000);
	}
}
