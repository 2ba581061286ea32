/*
 * Singleton that reports how many threads of a named pool from ThreadPoolManage are running tasks
 * at the moment of the call.
 */
package com.dornemex.bos.qing.common.thread;

import com.dornemex.bos.qing.util.ThreadPoolManage;
import com.dornemex.bos.qing.util.ThreadPoolManage.QingThreadPoolName;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Reads how busy the named pools are.
 */
public class ThreadPoolMonitor {

	private static final ThreadPoolMonitor instance = new ThreadPoolMonitor();

	private ThreadPoolMonitor() {
	}

	public static ThreadPoolMonitor getInstance() {
		return instance;
	}

	/**
	 * Null while the pool has not been started.
	 */
	public ThreadPoolStatistic getThreadPoolStatistic(QingThreadPoolName threadPoolName) {
		ThreadPoolExecutor executor = ThreadPoolManage.getExistingPool(threadPoolName);
		// getActiveCount is an approximate count taken at this moment, and the statistic does not
		// change afterwards.
		return executor == null ? null : new ThreadPoolStatistic(executor.getActiveCount());
	}

	public static class ThreadPoolStatistic {
		/**
		 * Number of threads that were actively running tasks when the statistic was made.
		 */
		private final int runningSize;

		public ThreadPoolStatistic(int runningSize) {
			this.runningSize = runningSize;
		}

		public int getRunningSize() {
			return runningSize;
		}
	}
}
