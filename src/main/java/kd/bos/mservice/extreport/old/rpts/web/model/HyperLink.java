/*
 * Holds one report link target: its id, name, alias, system id and domain, whether it is the
 * default target, and the parameter values it passes.
 */
package kd.bos.mservice.extreport.old.rpts.web.model;

import java.util.List;

/**
 * A link from a cell to another report, with the parameter values it passes.
 */
public class HyperLink {
	private String reportId;
	private String reportName;
	private String reportAlias;
	private String systemId;
	private String domain;
	/**
	 * buildRptHyperlink sets this true only for the target that is the default target by identity.
	 */
	private boolean defaultLink;
	private List<ParamValue> paramValues;

	public void setReportId(String reportId) {
		this.reportId = reportId;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public void setReportAlias(String reportAlias) {
		this.reportAlias = reportAlias;
	}

	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setDefaultLink(boolean defaultLink) {
		this.defaultLink = defaultLink;
	}

	public void setParamValues(List<ParamValue> paramValues) {
		this.paramValues = paramValues;
	}
}
