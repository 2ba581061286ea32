/*
 * Custom strategy identified, through getId, by this class's fully qualified name.
 */
package kd.bos.mservice.qing.schema;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public class SchemaExportStrategyImpl implements ICustomStrategy {

	public String getId() {
		return SchemaExportStrategyImpl.class.getName();
	}
}
