/*
 * Source exception naming, in its message, a tag whose column type is unknown, with fixed error
 * code 2004207.
 */
package kd.bos.mservice.qing.dmo.exception;

import com.dornemex.bos.qing.data.exception.AbstractSourceException;

public class DmoModelPaeseException extends AbstractSourceException {

	private static final long serialVersionUID = 1L;

	public DmoModelPaeseException(String tagName) {
		super("unknown column type of tag:" + tagName, 2004207);
	}
}
