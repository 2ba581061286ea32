/*
 * Reports the environment: isCosmicEnv always answers true, the domain context URL comes from the
 * platform's UrlService, and the id is the interface name.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.strategy.environment.IEnvironmentStrategy;
import kd.bos.url.UrlService;

public class EnvironmentStrategyImpl implements IEnvironmentStrategy {

	public String getId() {
		return IEnvironmentStrategy.class.getName();
	}

	public boolean isCosmicEnv() {
		return true;
	}

	public String getDomainContextUrl() {
		return UrlService.getDomainContextUrl();
	}
}
