/*
 * Publish strategy keyed by the interface name; whether only old publish permissions are kept
 * comes from qing.publish.onlyKeepOldPubPerm, default false.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.strategy.publish.IPublishStrategy;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

public class PublishStrategyImpl implements IPublishStrategy {

	public String getId() {
		return IPublishStrategy.class.getName();
	}

	public boolean isOnlyKeepOldPubPerm() {
		return SystemPropertyUtil.getBoolean("qing.publish.onlyKeepOldPubPerm", false);
	}
}
