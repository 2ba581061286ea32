/*
 * Wraps a list of entities that starts empty; the getter returns the live list for callers to
 * fill.
 */
package com.dornemex.bos.qing.data.model.vo;

import java.util.ArrayList;
import java.util.List;

import com.dornemex.bos.qing.data.model.designtime.AbstractEntity;

public class Entites {

	private List<AbstractEntity> entities = new ArrayList<AbstractEntity>();

	public List<AbstractEntity> getEntities() {
		return entities;
	}
}
