/*
 * Wraps the list of report groups so that it travels as one value.
 */
package kd.bos.mservice.extreport.manage.model;

import java.util.List;

import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;

public class ExtReportGroupListVO {

	private List<ExtReportGroupVO> extReportGroupList;

	public List<ExtReportGroupVO> getExtReportGroupList() {
		return extReportGroupList;
	}
}
