/*
 * Strategy that records an operation log entry; it also carries a fixed application id constant.
 */
package com.dornemex.bos.qing.common.strategy.oplog;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;
import com.dornemex.bos.qing.oplog.model.OpLogBO;

public interface IOpLogStrategy extends ICustomStrategy{
	public static final String QING_APP_ID = "83bfebc800003aac";
	
	void addLog(OpLogBO logInstance);

}
