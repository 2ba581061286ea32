package kd.bos.mservice.extreport.old.rpts.web.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * A cell link could not be resolved or run.
 */
public class InnerLinkException extends AbstractQingIntegratedException {
	private static final long serialVersionUID = 1L;

	public InnerLinkException(String message) {
		super(message, 8099211);
	}

	public InnerLinkException(String message, Throwable cause) {
		super(message, cause, 8099211);
	}
}
