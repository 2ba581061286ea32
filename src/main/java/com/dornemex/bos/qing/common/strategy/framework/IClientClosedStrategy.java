/*
 * Pluggable strategy that frees what a closed client held, given its context and client ID, and
 * keeps listeners that are added, and removed by key.
 */
package com.dornemex.bos.qing.common.strategy.framework;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.manage.IClientClosedListener;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

/**
 * Releases what a closed client left behind.
 */
public interface IClientClosedStrategy extends ICustomStrategy {

	void closeClient(QingContext qingContext, String clientID);

	void registClosedListener(IClientClosedListener listener);

	void removeListener(String listenerKey);
}
