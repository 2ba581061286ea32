/*
 * Error for a report type that is not known, with code 8099004.
 */
package kd.bos.mservice.extreport.manage.exception;

public class ExtReportDomainNotFoundException extends ExtReportManagementException {

	private static final long serialVersionUID = 1L;

	public ExtReportDomainNotFoundException() {
		super("未知的报表类型", 8099004);
	}
}
