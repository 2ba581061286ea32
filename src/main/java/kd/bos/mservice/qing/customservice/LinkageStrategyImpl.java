/*
 * Custom strategy with no behaviour beyond its id, its own class name.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public class LinkageStrategyImpl implements ICustomStrategy {

	public String getId() {
		return LinkageStrategyImpl.class.getName();
	}
}
