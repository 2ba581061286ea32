/*
 * Serializable catalogue record for one tree item: identity, group, type codes, ordering, creator
 * and two time values, each kept in a plain mutable field.
 */
package com.dornemex.bos.extreport.manage.model;

import java.io.Serializable;

/**
 * One item of the report tree: a report (extRptType "0") or a data set ("1").
 */
public class ExtReportVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String extReportID;
	private String extReportName;
	/**
	 * Ties the item to a group by ID; ExtReportBO pairs one such record with the packed book
	 * bytes.
	 */
	private String extReportGroupID;
	private String description;
	/**
	 * Kept as a String code rather than an enum, so compare it with equals: "0" marks a report and
	 * "1" a data set.
	 */
	private String extRptType;
	private String dataSetType;
	private String templateType;
	/**
	 * Primitive int, so an item whose order was never set sorts as 0.
	 */
	private int orderID;
	private String creatorId;
	/**
	 * Both time fields have setters but no getters here, so their values are carried only as part
	 * of the serialized object.
	 */
	private long createTime;
	private long modifyTime;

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

	public String getExtRptType() {
		return extRptType;
	}

	public void setExtRptType(String extRptType) {
		this.extRptType = extRptType;
	}

	public String getDataSetType() {
		return dataSetType;
	}

	public void setDataSetType(String dataSetType) {
		this.dataSetType = dataSetType;
	}

	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public int getOrderID() {
		return orderID;
	}

	public void setOrderID(int orderID) {
		this.orderID = orderID;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}
}
