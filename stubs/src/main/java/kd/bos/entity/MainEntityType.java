package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;

/**
 * Stand-in for the platform's MainEntityType: the main entity of a bill or basedata, the header
 * of its entries.
 */
public class MainEntityType extends EntityType {

	public MainEntityType(String name) {
		super(name, null);
	}

	/** This entity and all its entries and sub-entries, by name. */
	public Map<String, EntityType> getAllEntities() {
		Map<String, EntityType> entities = new LinkedHashMap<String, EntityType>();
		addEntities(this, entities);
		return entities;
	}

	private static void addEntities(EntityType entityType, Map<String, EntityType> entities) {
		entities.put(entityType.getName(), entityType);
		for (IDataEntityProperty property : entityType.getProperties()) {
			if (property instanceof EntryProp) {
				addEntities(((EntryProp) property).getDynamicCollectionItemPropertyType(), entities);
			}
		}
	}
}
