/*
 * Checked wrapper that carries the cause of a failed form service call.
 */
package kd.bos.mservice.qing.bill.exception;

public class FormAPICallException extends Exception {

	private static final long serialVersionUID = 1L;

	public FormAPICallException(Throwable cause) {
		super(cause);
	}
}
