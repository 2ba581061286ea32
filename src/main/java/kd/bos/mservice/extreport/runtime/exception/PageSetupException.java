package kd.bos.mservice.extreport.runtime.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * The page setup of an export is not usable (paper size or margins).
 */
public class PageSetupException extends AbstractQingIntegratedException {
	private static final long serialVersionUID = 1L;

	public PageSetupException(String message) {
		super(message, 8099210);
	}
}
