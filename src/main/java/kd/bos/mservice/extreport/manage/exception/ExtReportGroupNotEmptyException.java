/*
 * Error that refuses to delete a group still holding reports or data sets, with code 8099003.
 */
package kd.bos.mservice.extreport.manage.exception;

public class ExtReportGroupNotEmptyException extends ExtReportManagementException {

	private static final long serialVersionUID = 1L;

	public ExtReportGroupNotEmptyException() {
		super("分类下存在报表或数据集，不能删除", 8099003);
	}
}
