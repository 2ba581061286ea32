/*
 * Error raised when a group name is already taken, with code 8099002.
 */
package kd.bos.mservice.extreport.manage.exception;

public class ExtReportGroupNameDuplicateException extends ExtReportManagementException {

	private static final long serialVersionUID = 1L;

	public ExtReportGroupNameDuplicateException() {
		super("分类名称已存在", 8099002);
	}
}
