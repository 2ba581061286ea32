/*
 * A DmoHttpException with a fixed message and error code 2004202 instead of 2004201.
 */
package kd.bos.mservice.qing.dmo.exception;

public class DmoNotConfigException extends DmoHttpException {

	private static final long serialVersionUID = 1L;

	public DmoNotConfigException() {
		super("dmo url is not configured", 2004202);
	}
}
