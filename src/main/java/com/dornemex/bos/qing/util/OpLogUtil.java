package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.oplog.IOpLogStrategy;
import com.dornemex.bos.qing.oplog.model.OpLogBO;

public class OpLogUtil {

	/**
	 * Hands the entry to the registered log strategy; without one nothing is written.
	 */
	public static void addLog(OpLogBO opLog) {
		IOpLogStrategy strategy = CustomStrategyRegistrar.getStrategy(IOpLogStrategy.class);
		if (strategy != null) {
			strategy.addLog(opLog);
		}
	}
}
