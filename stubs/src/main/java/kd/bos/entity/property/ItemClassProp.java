package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BasedataEntityType;

/**
 * Stand-in for the platform's ItemClassProp, a reference whose basedata type is chosen per row.
 */
public class ItemClassProp extends BasedataProp {

	public ItemClassProp(String name, BasedataEntityType complexType, IDataEntityType parent) {
		super(name, complexType, parent);
	}
}
