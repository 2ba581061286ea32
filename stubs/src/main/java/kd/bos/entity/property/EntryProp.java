package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityType;

/**
 * Stand-in for the platform's EntryProp: an entry (a collection of rows) of an entity, named as
 * its entry entity type.
 */
public class EntryProp implements IDataEntityProperty {

	private final EntityType itemType;

	public EntryProp(EntityType itemType) {
		this.itemType = itemType;
	}

	@Override
	public String getName() {
		return itemType.getName();
	}

	public EntityType getDynamicCollectionItemPropertyType() {
		return itemType;
	}
}
