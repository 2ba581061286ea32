/*
 * Serializable wrapper that carries a list of report tree items; the constructor keeps the given
 * list reference and the getter returns it unchanged.
 */
package com.dornemex.bos.extreport.manage.model;

import java.io.Serializable;
import java.util.List;

public class ExtReportsVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ExtReportVO> extReports;

	public ExtReportsVO(List<ExtReportVO> extReports) {
		this.extReports = extReports;
	}

	public List<ExtReportVO> getExtReports() {
		return extReports;
	}
}
