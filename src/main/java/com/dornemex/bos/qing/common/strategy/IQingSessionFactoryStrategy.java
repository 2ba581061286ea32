/*
 * Strategy that builds session caches: one bound to a given session id, and one global cache
 * created without any session.
 */
package com.dornemex.bos.qing.common.strategy;

import com.dornemex.bos.qing.common.session.AbstractGlobalQingSession;
import com.dornemex.bos.qing.common.session.AbstractQingSession;

public interface IQingSessionFactoryStrategy extends ICustomStrategy {
	AbstractQingSession createSessionableCache(String sessionId);

	AbstractGlobalQingSession createSessionlessCache();

}
