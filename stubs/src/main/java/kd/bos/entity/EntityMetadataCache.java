package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's entity metadata cache: holds the main entity types put into it, by
 * name.
 */
public class EntityMetadataCache {

	private static final Map<String, MainEntityType> ENTITY_TYPES = new ConcurrentHashMap<String, MainEntityType>();

	public static MainEntityType getDataEntityType(String name) {
		MainEntityType entityType = ENTITY_TYPES.get(name);
		if (entityType == null) {
			throw new IllegalArgumentException("Entity not found: " + name);
		}
		return entityType;
	}

	public static void put(MainEntityType entityType) {
		ENTITY_TYPES.put(entityType.getName(), entityType);
	}
}
