/*
 * Wraps a list of ext reports so that it travels as one value.
 */
package kd.bos.mservice.extreport.manage.model;

import java.util.List;

import com.dornemex.bos.extreport.manage.model.ExtReportVO;

public class ExtReportListVO {

	private List<ExtReportVO> extReportList;

	public List<ExtReportVO> getExtReportList() {
		return extReportList;
	}
}
