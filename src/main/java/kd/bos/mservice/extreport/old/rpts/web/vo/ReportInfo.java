/*
 * Collects, through setters only, what a report page shows after a run: the page id, the sheet
 * names and colors, the current sheet's name and that sheet's detail.
 */
package kd.bos.mservice.extreport.old.rpts.web.vo;

import java.util.List;

/**
 * A report as shown after a run: its visible sheets and the current one.
 */
public class ReportInfo {
	private String pageId;
	private List<String> sheetNames;
	private List<String> sheetColors;
	private String currentSheetName;
	/**
	 * Detail for the current sheet alone; the other sheets appear here only by name.
	 */
	private SheetInfo sheetInfo;

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public void setSheetNames(List<String> sheetNames) {
		this.sheetNames = sheetNames;
	}

	public void setSheetColors(List<String> sheetColors) {
		this.sheetColors = sheetColors;
	}

	public void setCurrentSheetName(String currentSheetName) {
		this.currentSheetName = currentSheetName;
	}

	public void setSheetInfo(SheetInfo sheetInfo) {
		this.sheetInfo = sheetInfo;
	}
}
