/*
 * Records why an entity is unusable: a state, plus an optional description and entity name, all
 * written only through the constructor and setters.
 */
package com.dornemex.bos.qing.data.model.designtime;

public class EntityErrorInfo {

	private EntityErrorState state;
	private String errorDesc;
	private String entityName;

	public EntityErrorInfo(EntityErrorState state) {
		this.state = state;
	}

	public void setErrorDesc(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}
}
