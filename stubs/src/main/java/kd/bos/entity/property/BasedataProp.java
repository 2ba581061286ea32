package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BasedataEntityType;

/**
 * Stand-in for the platform's BasedataProp: a reference to a basedata entity; its column holds
 * the master id of the referenced basedata row.
 */
public class BasedataProp implements IDataEntityProperty {

	private final String name;
	private final BasedataEntityType complexType;
	private final IDataEntityType parent;

	public BasedataProp(String name, BasedataEntityType complexType, IDataEntityType parent) {
		this.name = name;
		this.complexType = complexType;
		this.parent = parent;
	}

	@Override
	public String getName() {
		return name;
	}

	public BasedataEntityType getComplexType() {
		return complexType;
	}

	public IDataEntityType getParent() {
		return parent;
	}
}
