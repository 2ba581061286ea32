/*
 * Error for a name that already exists, with code 8099001.
 */
package kd.bos.mservice.extreport.manage.exception;

public class ExtReportNameDuplicateException extends ExtReportManagementException {

	private static final long serialVersionUID = 1L;

	public ExtReportNameDuplicateException() {
		super("名称已存在", 8099001);
	}
}
