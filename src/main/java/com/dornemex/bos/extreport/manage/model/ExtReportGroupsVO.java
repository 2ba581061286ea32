/*
 * Serializable wrapper that carries a list of report groups as one object; the constructor keeps
 * the given list reference and the getter returns that same list.
 */
package com.dornemex.bos.extreport.manage.model;

import java.io.Serializable;
import java.util.List;

public class ExtReportGroupsVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ExtReportGroupVO> extReportGroups;

	public ExtReportGroupsVO(List<ExtReportGroupVO> extReportGroups) {
		this.extReportGroups = extReportGroups;
	}

	public List<ExtReportGroupVO> getExtReportGroups() {
		return extReportGroups;
	}
}
