// Stand-in for the report engine's exception com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.DataSetContentNotExistsException.
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception;

public class DataSetContentNotExistsException extends CtrlReportException {

	private static final long serialVersionUID = 1L;

	public DataSetContentNotExistsException(String message) {
		super(message);
	}
}
