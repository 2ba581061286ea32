/*
 * Wraps a failure cause and passes it, with the number 8099101, to the parent exception.
 */
package kd.bos.mservice.extreport.imexport.exporter.exception;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * Export of a report package failed.
 */
public class ExportExtReportException extends AbstractQingIntegratedException {
	private static final long serialVersionUID = 1L;

	public ExportExtReportException(Throwable cause) {
		super(cause, 8099101);
	}
}
