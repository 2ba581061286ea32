/*
 * Strategy reporting whether the Cosmic environment applies and giving the domain context URL.
 */
package com.dornemex.bos.qing.common.strategy.environment;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public interface IEnvironmentStrategy extends ICustomStrategy {
	boolean isCosmicEnv();

	String getDomainContextUrl();
}
