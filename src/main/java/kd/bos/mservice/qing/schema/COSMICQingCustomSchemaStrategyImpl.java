/*
 * A custom strategy whose id is its own fully qualified class name.
 */
package kd.bos.mservice.qing.schema;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public class COSMICQingCustomSchemaStrategyImpl implements ICustomStrategy {

	public String getId() {
		return COSMICQingCustomSchemaStrategyImpl.class.getName();
	}
}
