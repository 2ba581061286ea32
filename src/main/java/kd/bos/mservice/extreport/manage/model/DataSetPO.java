/*
 * Holds one stored data set row as plain mutable properties, with its times kept as java.util.Date
 * values. DataSetVO carries the same IDs and texts but keeps its times as long numbers.
 */
package kd.bos.mservice.extreport.manage.model;

import java.util.Date;

/**
 * Row of T_QING_DATASET_INFO.
 */
public class DataSetPO {

	private String dataSetID;
	private String dataSetName;
	/**
	 * Group the data set sits in; the group's name is looked up by this ID when a path is built.
	 */
	private String dataSetGroupID;
	private String description;
	private String type;
	private String creatorID;
	/**
	 * Time of the last change, kept apart from the creation time below.
	 */
	private Date updateTime;
	private Date createTime;

	public String getDataSetID() {
		return dataSetID;
	}

	public void setDataSetID(String dataSetID) {
		this.dataSetID = dataSetID;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public String getDataSetGroupID() {
		return dataSetGroupID;
	}

	public void setDataSetGroupID(String dataSetGroupID) {
		this.dataSetGroupID = dataSetGroupID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCreatorID(String creatorID) {
		this.creatorID = creatorID;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
