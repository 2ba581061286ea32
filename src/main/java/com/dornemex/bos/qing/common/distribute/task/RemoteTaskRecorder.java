/*
 * Tracks, for one session, the remote tasks this node has published and what their remote nodes
 * report back. recordNewPublishedTask stores a task and its publish time. updateBeginningTask then
 * moves it from submitted to executing, records the submit-to-begin wait per thread pool, and
 * replaces the snapshot of remote waiting-queue sizes. Finish, timeout and publish-error calls
 * drop the task from the collections they name. Every method is synchronized on the instance, so a
 * single call changes these maps with no other call interleaved.
 */
package com.dornemex.bos.qing.common.distribute.task;

import com.dornemex.bos.qing.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用在分布式场景，用于记录各任务在各节点的执行情况。
 */
public class RemoteTaskRecorder {

	/**
	 * Time the latest begin response arrived, keyed by thread pool name; getRecentTaskCosts uses
	 * it to decide whether the stored wait is still fresh.
	 */
	private Map<String, Long> recentResponseReceiveTime = new HashMap<>(10);
	/**
	 * Time of the latest blocked response per thread pool; written by updateBlockedTask only.
	 */
	private Map<String, Long> remoteTaskBlockedTime = new HashMap<>(10);
	/**
	 * Most recent publish-to-begin delay in milliseconds per thread pool, overwritten by each
	 * begin response.
	 */
	private Map<String, Long> waitingTimeFromSubmitToBegin = new HashMap<>(10);

	/**
	 * Tasks published but not yet reported as started, keyed by task id; getUnExecuteTasks and
	 * getTaskEvent read from here.
	 */
	private Map<String, TaskEvent> remoteSubmittedTasks = new HashMap<>(10);
	/**
	 * Task ids reported as started remotely and not yet removed by updateFinishedTask or
	 * handlePublishError.
	 */
	private Set<String> remoteExecutingTasks = new HashSet<>(10);
	/**
	 * Publish timestamp per task id, consumed and removed by updateBeginningTask.
	 */
	private Map<String, Long> taskPublishTimeMap = new HashMap<>(10);

	/**
	 * 记录当前远程的队列情况；key值为线程池名称
	 */
	private Map<String, Integer> threadBlockSize = new HashMap<>(3);

	private String sessionId;

	public RemoteTaskRecorder(String sessionId) {
		this.sessionId = sessionId;
	}

	public synchronized void updateThreadBlockSize(String threadPoolName,
			int blockSize) {
		// Overwrites one pool's entry and keeps the others, unlike updateBlockSize, which replaces
		// the whole map.
		threadBlockSize.put(threadPoolName, blockSize);
	}

	/**
	 * 记录下发送的远程任务
	 * @param taskEvent
	 */
	public synchronized void recordNewPublishedTask(TaskEvent taskEvent) {
		String taskId = taskEvent.getTaskId();
		// Publishing the same task id again replaces the stored event and restarts its publish
		// clock.
		remoteSubmittedTasks.put(taskId, taskEvent);
		taskPublishTimeMap.put(taskId, System.currentTimeMillis());
	}

	/**
	 * 该任务已在远程服务器上完成
	 * @param taskId
	 */
	public synchronized void updateFinishedTask(String taskId) {
		remoteSubmittedTasks.remove(taskId);
		remoteExecutingTasks.remove(taskId);
	}
	
	public synchronized void clearSubmittedTaskForTimeout(String taskId) {
		remoteSubmittedTasks.remove(taskId);
		taskPublishTimeMap.remove(taskId);
	}

	/**
	 * 任务发布异常
	 * @param taskId
	 */
	public synchronized void handlePublishError(String taskId) {
		remoteSubmittedTasks.remove(taskId);
		remoteExecutingTasks.remove(taskId);
	}

	/**
	 * 获取暂未执行的远程任务列表
	 * @return
	 */
	public synchronized List<TaskEvent> getUnExecuteTasks() {
		// Returns a copy, so callers can iterate it after the lock is released.
		List<TaskEvent> events = new ArrayList<>(10);
		events.addAll(remoteSubmittedTasks.values());
		return events;
	}

	public synchronized boolean isExecuting(String taskId) {
		return remoteExecutingTasks.contains(taskId);
	}

	/**
	 * 记录或更新远程任务阻塞的时间
	 * @param taskResponse
	 */
	public synchronized void updateBlockedTask(TaskResponse taskResponse) {
		String threadPoolName = taskResponse.getThreadPoolName();
		long recentTaskBlockedTime = System.currentTimeMillis();
		remoteTaskBlockedTime.put(threadPoolName, recentTaskBlockedTime);
	}

	/**
	 * 记录远程服务器阻塞队列大小（以指定线程池名称区分）
	 * @param taskResponse
	 */
	public synchronized void updateBlockSize(TaskResponse taskResponse) {
		// Clear before putAll, so pools missing from the latest response drop out and
		// isRecentBlockedExist reports false for them.
		this.threadBlockSize.clear();
		this.threadBlockSize.putAll(taskResponse.getThreadWaitingTaskInSession());
	}

	/**
	 * 近期是否远程存在阻塞任务
	 * @param threadPoolName
	 * @return
	 */
	public synchronized boolean isRecentBlockedExist(String threadPoolName) {
		Integer blockSize = this.threadBlockSize.get(threadPoolName);
		// An absent or zero size gives false; a size of 3 gives true.
		return null != blockSize ? blockSize != 0 : false;
	}

	/**
	 * 更新远程服务器接收到响应（意味着该任务已在远程服务器开始执行了），
	 * 记录当前在远程执行的任务
	 * @param taskId
	 * @param response
	 */
	public synchronized void updateBeginningTask(String taskId, TaskResponse response) {
		String threadPoolName = response.getThreadPoolName();
		long recentTaskResponseTime = System.currentTimeMillis();
		recentResponseReceiveTime.put(threadPoolName, recentTaskResponseTime);
		// Removing the timestamp means a repeated response for the same task logs a warning and
		// leaves the stored wait alone. For example, publish at 1000 and response at 1250 store
		// 250.
		Long publishTime = taskPublishTimeMap.remove(taskId);
		if(null != publishTime){
			long costs = recentTaskResponseTime - publishTime;
			waitingTimeFromSubmitToBegin.put(threadPoolName, costs);
		}else{
			LogUtil.warn("QingDistributeTask--taskPublishTime not found，taskId:" + taskId);
		}

		// Only a task still in the submitted map becomes executing; one already cleared by a
		// timeout is not added.
		TaskEvent taskEvent = remoteSubmittedTasks.remove(taskId);
		if(null != taskEvent){
			remoteExecutingTasks.add(taskId);
		}
		// The same wholesale snapshot replacement as updateBlockSize.
		this.threadBlockSize.clear();
		this.threadBlockSize.putAll(response.getThreadWaitingTaskInSession());
	}
	
	public synchronized TaskEvent getTaskEvent(String taskId){
		return remoteSubmittedTasks.get(taskId);
	}

	/**
	 * 获取该线程池最近一次从提交到开始执行耗费的时间（仅当最近1秒内收到过响应时有效，否则返回-1）
	 * @param threadPoolName
	 * @return
	 */
	public synchronized long getRecentTaskCosts(String threadPoolName) {
		Long recentResponseTimeStamp = recentResponseReceiveTime
				.get(threadPoolName);
		if (null == recentResponseTimeStamp) {
			return -1L;
		}
		long currentTime = System.currentTimeMillis();
		long duration = currentTime - recentResponseTimeStamp;
		// For a response at 10000, a call at 10800 gives 800 < 1000 and returns the stored wait; a
		// call at 11200 returns -1.
		if (duration < 1000) {
			Long recentTaskCosts = waitingTimeFromSubmitToBegin.get(threadPoolName);
			return null != recentTaskCosts ? recentTaskCosts : -1L;
		}
		return -1L;
	}
}
