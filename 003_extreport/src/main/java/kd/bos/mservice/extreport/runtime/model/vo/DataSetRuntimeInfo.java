package kd.bos.mservice.extreport.runtime.model.vo;

public class DataSetRuntimeInfo {

	private String dataSetId;
	private String dataSetName;
	private String dataSetGroupId;
	private String description;
	private boolean hasModel;
	private boolean hasFilter;

	public String getDataSetId() {
		return dataSetId;
	}

	public void setDataSetId(String dataSetId) {
		this.dataSetId = dataSetId;
	}

	public String getDataSetName() {
		return dataSetName;
	}

	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public String getDataSetGroupId() {
		return dataSetGroupId;
	}

	public void setDataSetGroupId(String dataSetGroupId) {
		this.dataSetGroupId = dataSetGroupId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isHasModel() {
		return hasModel;
	}

	public void setHasModel(boolean hasModel) {
		this.hasModel = hasModel;
	}

	public boolean isHasFilter() {
		return hasFilter;
	}

	public void setHasFilter(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}
}
