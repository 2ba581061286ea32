package kd.bos.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;

/**
 * Stand-in for the platform's EntityType: an entity (a bill header or one of its entries) with its
 * properties by name. Its rows are the table of the same name in the repository database, keyed by
 * the column id; an entry's table also holds the id of its parent row in the column parentid.
 */
public class EntityType implements IDataEntityType {

	private final String name;
	private final IDataEntityType parent;
	private final Map<String, IDataEntityProperty> properties = new LinkedHashMap<String, IDataEntityProperty>();

	public EntityType(String name, IDataEntityType parent) {
		this.name = name;
		this.parent = parent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IDataEntityType getParent() {
		return parent;
	}

	public IDataEntityProperty getProperty(String name) {
		return properties.get(name);
	}

	public Collection<IDataEntityProperty> getProperties() {
		return properties.values();
	}

	public void addProperty(IDataEntityProperty property) {
		properties.put(property.getName(), property);
	}
}
