/*
 * A custom strategy whose id is its own fully qualified class name.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public class AppMenuManageDomainStrategy implements ICustomStrategy {

	public String getId() {
		return AppMenuManageDomainStrategy.class.getName();
	}
}
