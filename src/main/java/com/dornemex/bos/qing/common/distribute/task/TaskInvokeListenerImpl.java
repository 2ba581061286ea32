/*
 * Listener that wraps a task run in a thread pool on behalf of a user session. onTaskBegin stamps
 * the start time. For a task that came from another server, it claims the task through a counter
 * in the global session store; if the claim fails it returns false, otherwise it sends a state-1
 * response back to the source. onTaskFinished sends a state-2 response for remote tasks, folds the
 * run time into the session's average cost and maximum usage, and always releases the session
 * token. The begin time is kept on the instance and read again in onTaskFinished.
 */
package com.dornemex.bos.qing.common.distribute.task;

import com.dornemex.bos.qing.common.distribute.session.UserRequestSession;
import com.dornemex.bos.qing.common.framework.server.task.AsynServerRequestInvokeTask;
import com.dornemex.bos.qing.common.framework.server.task.IThreadTaskInvokeListener;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.thread.ThreadPoolMonitor;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.util.concurrent.TimeUnit;

public class TaskInvokeListenerImpl implements IThreadTaskInvokeListener {

	private long taskBeginTime = -1;
	private ThreadPoolManage.QingThreadPoolName invokeThreadPoolName;
	private UserRequestSession userSession;

	public TaskInvokeListenerImpl(ThreadPoolManage.QingThreadPoolName invokeThreadPoolName,
			UserRequestSession requestSession) {
		this.invokeThreadPoolName = invokeThreadPoolName;
		this.userSession = requestSession;
	}

	@Override
	public boolean onTaskBegin(AsynServerRequestInvokeTask task) {
		// Stays -1 if onTaskBegin never ran, which makes onTaskFinished skip the cost calculation.
		taskBeginTime = System.currentTimeMillis();
		String sourceServer = task.getSourceServer();
		String taskId = task.getTaskId();
		if(null != sourceServer){
			String taskStatusKey = DistributeTaskMgr.TASK_STATUS_KEY_PREFIX + taskId;
			//检查任务是否已被源服务器取消
			long statusValue = QingSessionUtil.getGlobalQingSessionImpl().incrBy(taskStatusKey, 1);
			
			if(statusValue != 1){ //statusValue != 1,说明任务已被源服务器取消
				LogUtil.info("remote task abandoned by source server,taskId:" + taskId + ",source server:" + sourceServer);
				// The status key is deleted once the task is abandoned.
				QingSessionUtil.getGlobalQingSessionImpl().remove(taskStatusKey);
				return false;
			}
			
			TaskResponse response = new TaskResponse();
			// State code 1 reports that the task has begun; sendTaskFinishedResponse uses 2.
			response.setStateCode(1);
			response.setRemoteServer(DistributeTaskMgr.getInstance().getLocalIp());
			response.setThreadPoolName(task.getThreadPoolName().name());
			ThreadPoolMonitor.ThreadPoolStatistic statistic = ThreadPoolMonitor.getInstance().getThreadPoolStatistic(task.getThreadPoolName());
			if(null != statistic){
				response.setCurrentRunningSize(statistic.getRunningSize()); 
			}
			response.setSessionId(task.getContext().getSessionID());
			// A snapshot of the session's per-pool waiting counts; the source's recorder replaces
			// its own map with it.
			response.setThreadWaitingTaskInSession(userSession.threadBlockSize());
			
			TaskEvent taskEvent = new TaskEvent();
			taskEvent.setTaskId(taskId);
			taskEvent.setEventType(TaskEventType.RESPONSE);
			taskEvent.setData(response);
			DistributeTaskMgr.getInstance().sendTaskResponse(sourceServer, taskEvent);
		}
		return true;
	}

	@Override
	public void onTaskFinished(AsynServerRequestInvokeTask task) {
		try{
			String sourceServer = task.getSourceServer();
			//发送分布式执行完成的通知消息
			if(null != sourceServer){
				sendTaskFinishedResponse(task, userSession, sourceServer);
			}
			
			ServerRequestInvokeContext invokeContext = task.getInvokeContext();
			//计算耗时
			if(taskBeginTime != -1 && invokeContext.isNeedCalcCosts()){
				long costs = System.currentTimeMillis() - taskBeginTime;
				UserRequestSession.ReqInvokeStatistic invokeStatistic = userSession.getReqStatistic(invokeThreadPoolName.name());
				// The average is refreshed first, and max usage is then derived from the new
				// average.
				invokeStatistic.refreshAvgCosts(costs);
				userSession.refreshThreadMaxUsage(invokeThreadPoolName.name(), invokeStatistic.getAvgCostsMs());
			}
		}finally{
			//释放当前任务在会话中的占用额度
			userSession.releaseToken(invokeThreadPoolName);
		}
	}
	
	private void sendTaskFinishedResponse(AsynServerRequestInvokeTask task, UserRequestSession requestSession, String sourceServer){
		String taskStatusKey = DistributeTaskMgr.TASK_STATUS_KEY_PREFIX + task.getTaskId();
		// After finishing, the status key gets a five-minute expiry rather than being removed.
		QingSessionUtil.getGlobalQingSessionImpl().expireAfter(taskStatusKey, 5, TimeUnit.MINUTES);
		
		TaskResponse response = new TaskResponse();
		response.setStateCode(2);
		response.setRemoteServer(DistributeTaskMgr.getInstance().getLocalIp());
		response.setThreadPoolName(task.getThreadPoolName().name());
		ThreadPoolMonitor.ThreadPoolStatistic statistic = ThreadPoolMonitor.getInstance()
				.getThreadPoolStatistic(task.getThreadPoolName());
		if(null != statistic){
			// Reports one fewer than the monitor's running count to leave out this completing
			// task; for example, 4 running is reported as 3.
			response.setCurrentRunningSize(statistic.getRunningSize() -1);
		}
		response.setThreadWaitingTaskInSession(requestSession.threadBlockSize());
		response.setSessionId(task.getContext().getSessionID());
		
		TaskEvent taskEvent = new TaskEvent();
		taskEvent.setTaskId(task.getTaskId());
		taskEvent.setEventType(TaskEventType.RESPONSE);
		taskEvent.setData(response);
		DistributeTaskMgr.getInstance().sendTaskResponse(sourceServer, taskEvent);
	}
}
