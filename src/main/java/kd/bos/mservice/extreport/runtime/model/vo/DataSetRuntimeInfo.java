/*
 * Carries one data set's id, name, group id and description, plus whether it has a model and
 * whether it has a filter. Values go in only through setters, and both flags stay false until set.
 */
package kd.bos.mservice.extreport.runtime.model.vo;

public class DataSetRuntimeInfo {

	private String dataSetId;
	private String dataSetName;
	private String dataSetGroupId;
	private String description;
	private boolean hasModel;
	private boolean hasFilter;

	public void setDataSetId(String dataSetId) {
		this.dataSetId = dataSetId;
	}

	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	public void setDataSetGroupId(String dataSetGroupId) {
		this.dataSetGroupId = dataSetGroupId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHasModel(boolean hasModel) {
		this.hasModel = hasModel;
	}

	public void setHasFilter(boolean hasFilter) {
		this.hasFilter = hasFilter;
	}
}
