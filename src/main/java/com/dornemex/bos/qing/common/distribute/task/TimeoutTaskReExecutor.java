/*
 * Run once the delay from getDelayTime has passed, it tries to take back a published task through
 * its channel. Only when that succeeds does it restore the request context and resubmit the model
 * locally. A submission failure is turned into an error result for the waiting client call.
 */
package com.dornemex.bos.qing.common.distribute.task;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.manage.ClientCallManager;
import com.dornemex.bos.qing.common.framework.manage.ThreadTaskInvokeController;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.dornemex.bos.qing.common.thread.DelayedRunnable;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

/**
 * 超时后的处理逻辑，放弃远程任务并在本地重新执行该任务；执行失败时向客户端写出错误信息。
 */
public class TimeoutTaskReExecutor implements DelayedRunnable{

	private TaskEvent taskEvent;
	private AbstractTaskChannel taskChannel;
	
	public TimeoutTaskReExecutor(TaskEvent taskEvent, AbstractTaskChannel taskChannel){
		this.taskEvent = taskEvent;
		this.taskChannel = taskChannel;
	}
	
	@Override
	public void run() {
		TaskRequest request = (TaskRequest) taskEvent.getData();
		String taskId = taskEvent.getTaskId();
		//判断该任务是否已被远程其它服务器拿到
		if(taskChannel.tryAbandonTask(request.getQingContext().getSessionID(), taskId)){
			//停止或抛弃该任务，回本地并执行该任务
			QingServiceAsynDispatcherModel model = request.getTaskModel();
			
			LogUtil.info("QingDistributeTask--abandon remote task for timeout,taskId=" + taskId + 
					",service type = " + model.getServiceType() + ",method Name = " + model.getMethodName() + 
					",target server =" + taskChannel.getTargetIp());
			
			QingContext qingContext = request.getQingContext();
			try{
				// The request's context is restored on this thread before the model is
				// resubmitted.
				qingContext.restor();
				ThreadTaskInvokeController.getInstance().submitReq(model, qingContext, false);
				
			}catch(Exception e){
				// The error is keyed by client and call id, so the waiting client call receives it
				// in place of a result.
				ServerRemoteCallMessage serverRemoteCallMessage = new ServerRemoteCallMessage(
						model.getClientID(), model.getCallID(), new ResponseErrorWrap(e));
				ClientCallManager.setCallResult(serverRemoteCallMessage);
				
				LogUtil.error("QingDistributeTask--reExecuteWaitingTask error", e);
			}
		}
	}

	@Override
	public long getDelayTime() {
		// Read on each call with a default of 5000 ms, so a changed property affects delays
		// computed afterwards.
		return SystemPropertyUtil.getInt("qing.distribute.task.timeout.value", 5000);
	}

}
