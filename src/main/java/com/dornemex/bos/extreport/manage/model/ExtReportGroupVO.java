/*
 * Serializable holder of one report group's ID, display name and ordering number; the ID and name
 * have getters and setters, while the ordering number is only read.
 */
package com.dornemex.bos.extreport.manage.model;

import java.io.Serializable;

public class ExtReportGroupVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String extReportGroupID;
	private String extReportGroupName;
	private int orderID;

	public String getExtReportGroupID() {
		return extReportGroupID;
	}

	public void setExtReportGroupID(String extReportGroupID) {
		this.extReportGroupID = extReportGroupID;
	}

	public String getExtReportGroupName() {
		return extReportGroupName;
	}

	public void setExtReportGroupName(String extReportGroupName) {
		this.extReportGroupName = extReportGroupName;
	}

	public int getOrderID() {
		return orderID;
	}
}
