/*
 * Session factory strategy that hands out new JVMQingSessionImpl and JVMGlobalQingSessionImpl
 * instances.
 */
package com.dornemex.bos.qing.common.strategy.session;

import com.dornemex.bos.qing.common.session.AbstractGlobalQingSession;
import com.dornemex.bos.qing.common.session.AbstractQingSession;
import com.dornemex.bos.qing.common.session.impl.JVMGlobalQingSessionImpl;
import com.dornemex.bos.qing.common.session.impl.JVMQingSessionImpl;
import com.dornemex.bos.qing.common.strategy.IQingSessionFactoryStrategy;

public class JVMSessionFactoryStrategyImpl implements IQingSessionFactoryStrategy {

	@Override
	public AbstractQingSession createSessionableCache(String sessionId) {
		// Each call builds a new session object, because this class keeps no state of its own.
		return new JVMQingSessionImpl(sessionId);
	}

	@Override
	public AbstractGlobalQingSession createSessionlessCache() {
		return new JVMGlobalQingSessionImpl();
	}

	/**
	 * Returns the interface name, so once registered,
	 * CustomStrategyRegistrar.getStrategy(IQingSessionFactoryStrategy.class) finds this instance
	 * under that key.
	 */
	@Override
	public String getId() {
		return IQingSessionFactoryStrategy.class.getName();
	}
	
}
