/*
 * Strategy supplying what task distribution across server nodes needs: a ZKProvider, a listener
 * for server node changes, and setup of a local task queue and consumer for a master app and
 * component.
 */
package com.dornemex.bos.qing.common.strategy.framework;

import com.dornemex.bos.qing.common.distribute.resource.IServerNodeChangedListener;
import com.dornemex.bos.qing.common.distribute.zk.ZKProvider;
import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public interface ITaskDistributeStrategy extends ICustomStrategy {
	ZKProvider getZkProvider();

	void initLocalTaskQueueAndConsumer(String masterApp, String componentId);

	IServerNodeChangedListener getServerNodeListener();
}
