package com.dornemex.bos.qing.data.model.designtime;

public class EntityErrorInfo {

	private EntityErrorState state;
	private String errorDesc;
	private String entityName;

	public EntityErrorInfo(EntityErrorState state) {
		this.state = state;
	}

	public EntityErrorState getState() {
		return state;
	}

	public String getErrorDesc() {
		return errorDesc;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
}
