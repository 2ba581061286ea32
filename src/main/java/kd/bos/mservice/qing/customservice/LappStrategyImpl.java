/*
 * Custom strategy with no behaviour beyond its id, its own class name.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public class LappStrategyImpl implements ICustomStrategy {

	public String getId() {
		return LappStrategyImpl.class.getName();
	}
}
