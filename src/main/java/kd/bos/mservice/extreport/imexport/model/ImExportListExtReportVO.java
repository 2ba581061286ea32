/*
 * Holds a list of ImExportExtReportVO items, read through getExportExtReports.
 */
package kd.bos.mservice.extreport.imexport.model;

import java.util.List;

public class ImExportListExtReportVO {

	private List<ImExportExtReportVO> exportExtReports;

	public List<ImExportExtReportVO> getExportExtReports() {
		return exportExtReports;
	}
}
