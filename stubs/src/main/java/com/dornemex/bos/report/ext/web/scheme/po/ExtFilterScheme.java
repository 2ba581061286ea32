// Stand-in for the report engine's stored filter scheme (com.dornemex.bos.report.ext.web.scheme.po.ExtFilterScheme):
// a named set of parameter values kept for a report or data set.
package com.dornemex.bos.report.ext.web.scheme.po;

public class ExtFilterScheme {

	private String uuid;
	private String name;
	private String content;
	private int shareStrategy;
	private String ownerId;
	private String reportId;
	private boolean nextDirectlyInto;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getShareStrategy() {
		return shareStrategy;
	}

	public void setShareStrategy(int shareStrategy) {
		this.shareStrategy = shareStrategy;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getReportId() {
		return reportId;
	}

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public boolean isNextDirectlyInto() {
		return nextDirectlyInto;
	}

	public void setNextDirectlyInto(boolean nextDirectlyInto) {
		this.nextDirectlyInto = nextDirectlyInto;
	}
}
