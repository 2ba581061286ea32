package com.dornemex.bos.qing.common.session;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.IQingSessionFactoryStrategy;
import com.dornemex.bos.qing.common.strategy.session.JVMSessionFactoryStrategyImpl;
import com.dornemex.bos.qing.util.JsonUtil;

/**
 * Entry to the session caches, made by the registered session factory, or kept in this JVM when
 * none is registered. The get, remove and getCache shortcuts work on the session of the current
 * context.
 */
public class QingSessionUtil {

	private static volatile AbstractGlobalQingSession globalSession;

	private static IQingSessionFactoryStrategy getFactory() {
		IQingSessionFactoryStrategy factory = CustomStrategyRegistrar.getStrategy(IQingSessionFactoryStrategy.class);
		return factory == null ? new JVMSessionFactoryStrategyImpl() : factory;
	}

	public static IGlobalQingSession getGlobalQingSessionImpl() {
		if (globalSession == null) {
			synchronized (QingSessionUtil.class) {
				if (globalSession == null) {
					globalSession = getFactory().createSessionlessCache();
				}
			}
		}
		return globalSession;
	}

	public static IQingSession getQingSession(String sessionId) {
		return getFactory().createSessionableCache(sessionId);
	}

	private static AbstractQingSession getCurrentSession() {
		QingContext qingContext = QingContext.getCurrent();
		if (qingContext == null || qingContext.getSessionID() == null) {
			throw new IllegalStateException("no session bound to the current thread");
		}
		return getFactory().createSessionableCache(qingContext.getSessionID());
	}

	public static String get(String key) {
		return getCurrentSession().get(key);
	}

	public static void set(String key, String value) {
		getCurrentSession().set(key, value);
	}

	public static void remove(String key) {
		getCurrentSession().remove(key);
	}

	/**
	 * Decodes the JSON value under the key; null when there is none.
	 */
	public static <T> T getCache(String key, Class<T> clazz) {
		String value = getCurrentSession().get(key);
		return value == null ? null : JsonUtil.decodeFromString(value, clazz);
	}
}
