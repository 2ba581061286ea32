package com.dornemex.bos.qing.common.framework.server.task;

public interface IThreadTaskInvokeListener {

	/**
	 * Returning false keeps the task from running.
	 */
	boolean onTaskBegin(AsynServerRequestInvokeTask task);

	void onTaskFinished(AsynServerRequestInvokeTask task);
}
