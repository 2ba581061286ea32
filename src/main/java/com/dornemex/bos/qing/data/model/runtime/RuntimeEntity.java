package com.dornemex.bos.qing.data.model.runtime;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Entity;

/**
 * An entity as a run reads it: the design-time entity, the source it is read from, the owner
 * whose rights apply, and the filter that can be pushed down to the source.
 */
public class RuntimeEntity {

	private Entity orinalEntity;
	private AbstractSource source;
	private String ownerId;
	private Object pushdownableFilter;

	public RuntimeEntity(Entity orinalEntity, AbstractSource source, String ownerId) {
		this.orinalEntity = orinalEntity;
		this.source = source;
		this.ownerId = ownerId;
	}

	public Entity getOrinalEntity() {
		return orinalEntity;
	}

	public AbstractSource getSource() {
		return source;
	}

	public void setSource(AbstractSource source) {
		this.source = source;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getAssociateName() {
		return orinalEntity.getAssociateName();
	}

	public <T> T getExtension(Class<T> clazz) {
		return orinalEntity.getExtension(clazz);
	}

	public Object getPushdownableFilter() {
		return pushdownableFilter;
	}

	/**
	 * The design-time model carries no filter here, so nothing can be pushed down and the
	 * prediction stays open.
	 */
	public void initFilter(Class<?> compareFilterClass, Class<?> logicalFilterClass, RuntimeFilterUtil.Prediction prediction) {
		this.pushdownableFilter = null;
	}
}
