package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.session.AbstractGlobalQingSession;
import com.dornemex.bos.qing.common.session.AbstractQingSession;
import com.dornemex.bos.qing.common.session.impl.JVMQingSessionImpl;
import com.dornemex.bos.qing.common.strategy.IQingSessionFactoryStrategy;

/**
 * The global store is the platform's shared cache, seen alike by every server of the cluster; the
 * cache of one session stays in this server.
 */
public class SessionFactoryStrategyImpl implements IQingSessionFactoryStrategy {

	public String getId() {
		return IQingSessionFactoryStrategy.class.getName();
	}

	public AbstractQingSession createSessionableCache(String sessionId) {
		return new JVMQingSessionImpl(sessionId);
	}

	public AbstractGlobalQingSession createSessionlessCache() {
		return new SharedGlobalQingSessionImpl();
	}
}
