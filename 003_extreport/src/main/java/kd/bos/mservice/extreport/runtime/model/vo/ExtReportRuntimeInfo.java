package kd.bos.mservice.extreport.runtime.model.vo;

public class ExtReportRuntimeInfo {

	private String pageId;
	private String extReportId;
	private String extReportName;
	private boolean hasExportPermission = true;
	private boolean hasPrintPermission = true;

	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getExtReportId() {
		return extReportId;
	}

	public void setExtReportId(String extReportId) {
		this.extReportId = extReportId;
	}

	public String getExtReportName() {
		return extReportName;
	}

	public void setExtReportName(String extReportName) {
		this.extReportName = extReportName;
	}

	public boolean isHasExportPermission() {
		return hasExportPermission;
	}

	public void setHasExportPermission(boolean hasExportPermission) {
		this.hasExportPermission = hasExportPermission;
	}

	public boolean isHasPrintPermission() {
		return hasPrintPermission;
	}

	public void setHasPrintPermission(boolean hasPrintPermission) {
		this.hasPrintPermission = hasPrintPermission;
	}
}
