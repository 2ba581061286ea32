package kd.bos.mservice.extreport.runtime.model.vo;

public class ExtReportRuntimeInfo {

	private String pageId;
	private String extReportId;
	private String extReportName;
	/**
	 * Both rights start as true, so a report whose caller never sets them keeps export and print
	 * allowed.
	 */
	private boolean hasExportPermission = true;
	private boolean hasPrintPermission = true;

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setExtReportId(String extReportId) {
		this.extReportId = extReportId;
	}

	public void setExtReportName(String extReportName) {
		this.extReportName = extReportName;
	}

	public void setHasExportPermission(boolean hasExportPermission) {
		this.hasExportPermission = hasExportPermission;
	}

	public void setHasPrintPermission(boolean hasPrintPermission) {
		this.hasPrintPermission = hasPrintPermission;
	}
}
