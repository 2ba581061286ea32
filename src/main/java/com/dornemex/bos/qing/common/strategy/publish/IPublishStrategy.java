/*
 * Strategy answering one yes-or-no question about keeping only old publish permissions.
 */
package com.dornemex.bos.qing.common.strategy.publish;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public interface IPublishStrategy extends ICustomStrategy{
	boolean isOnlyKeepOldPubPerm();
}
