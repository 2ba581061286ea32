package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.strategy.oplog.IOpLogStrategy;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * Writes each Qing operation into the platform's operation log under the Qing app.
 */
public class OpLogStrategyImpl implements IOpLogStrategy {

	public String getId() {
		return IOpLogStrategy.class.getName();
	}

	public void addLog(OpLogBO logInstance) {
		LogServiceHelper.addLog(QING_APP_ID, logInstance.getBizObjId(), logInstance.getOpName(), logInstance.getOpDesc());
	}
}
