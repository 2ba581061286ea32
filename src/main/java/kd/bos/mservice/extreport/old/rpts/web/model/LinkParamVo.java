package kd.bos.mservice.extreport.old.rpts.web.model;

/**
 * The link of a cell, as "Sheet!A1".
 */
public class LinkParamVo {

	private String linkSrc;

	public String getLinkSrc() {
		return linkSrc;
	}

	public void setLinkSrc(String linkSrc) {
		this.linkSrc = linkSrc;
	}
}
