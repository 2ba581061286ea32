/*
 * Holds one stored ext report row as mutable properties: its identity, group, description,
 * creator, ordering value, template type and two Date times. The creation time can only be set,
 * while the update time can be both set and read.
 */
package kd.bos.mservice.extreport.manage.model;

import java.util.Date;

/**
 * Row of T_QING_EXTRPT_INFO.
 */
public class ExtReportPO {

	private String extReportID;
	private String extReportName;
	/**
	 * ID of the report group the report belongs to.
	 */
	private String extReportGroupID;
	private String description;
	private String creatorID;
	/**
	 * Integer ordering value of the report row.
	 */
	private int orderID;
	/**
	 * Template type held as a string.
	 */
	private String templateType;
	private Date createTime;
	/**
	 * Time of the last update, read back through getUpdateTime.
	 */
	private Date updateTime;

	public String getExtReportID() {
		return extReportID;
	}

	public void setExtReportID(String extReportID) {
		this.extReportID = extReportID;
	}

	public String getExtReportName() {
		return extReportName;
	}

	public void setExtReportName(String extReportName) {
		this.extReportName = extReportName;
	}

	public String getExtReportGroupID() {
		return extReportGroupID;
	}

	public void setExtReportGroupID(String extReportGroupID) {
		this.extReportGroupID = extReportGroupID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreatorID() {
		return creatorID;
	}

	public void setCreatorID(String creatorID) {
		this.creatorID = creatorID;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
