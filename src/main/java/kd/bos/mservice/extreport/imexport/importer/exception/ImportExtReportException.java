/*
 * Built from either a message or a cause; both constructors pass the same number, 8099102, to the
 * parent exception.
 */
package kd.bos.mservice.extreport.imexport.importer.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * Import of an uploaded package or report file failed.
 */
public class ImportExtReportException extends AbstractQingIntegratedException {
	private static final long serialVersionUID = 1L;

	public ImportExtReportException(String message) {
		super(message, 8099102);
	}

	public ImportExtReportException(Throwable cause) {
		super(cause, 8099102);
	}
}
