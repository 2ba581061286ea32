/*
 * A custom strategy whose id is its own class name.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public class AppMenuServiceStrategy implements ICustomStrategy {

	public String getId() {
		return AppMenuServiceStrategy.class.getName();
	}
}
