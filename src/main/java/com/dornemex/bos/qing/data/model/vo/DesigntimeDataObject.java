/*
 * Names a set of design-time entities and finds one of them by associate name.
 */
package com.dornemex.bos.qing.data.model.vo;

import java.util.ArrayList;
import java.util.List;

import com.dornemex.bos.qing.data.model.designtime.Entity;

public class DesigntimeDataObject {

	private String name;
	private List<Entity> entities = new ArrayList<Entity>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEntities(List<Entity> entities) {
		this.entities = entities;
	}

	/**
	 * Returns the first entity whose associate name equals the argument. A null argument matches
	 * nothing, so the result is null.
	 */
	public Entity getEntityByAssosiateName(String associateName) {
		for (Entity entity : entities) {
			if (associateName != null && associateName.equals(entity.getAssociateName())) {
				return entity;
			}
		}
		return null;
	}
}
