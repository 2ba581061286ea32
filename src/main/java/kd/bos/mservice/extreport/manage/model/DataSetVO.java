/*
 * Carries a data set to callers with plain fields and its times as long numbers.
 * DBRefDetailProvider reads the name and group ID from it to build paths such as "Sales/Q1", or
 * the bare name when the group name is empty.
 */
package kd.bos.mservice.extreport.manage.model;

public class DataSetVO {

	private String dataSetID;
	private String dataSetName;
	/**
	 * Used to look up the group name that prefixes the data set's full path.
	 */
	private String dataSetGroupID;
	private String description;
	private String type;
	private String creatorId;
	/**
	 * The creation and modification times have setters only, so they are written here but not read
	 * back through this class.
	 */
	private long createTime;
	private long modifyTime;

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
