package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.BasedataEntityType;

/**
 * Stand-in for the platform's FlexProp, a flex-field reference.
 */
public class FlexProp extends BasedataProp {

	public FlexProp(String name, BasedataEntityType complexType, IDataEntityType parent) {
		super(name, complexType, parent);
	}
}
