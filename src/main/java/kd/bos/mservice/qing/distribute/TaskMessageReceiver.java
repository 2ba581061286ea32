/*
 * Consumes this server's task queue. Each message is split into event bytes and a context map in
 * the order MQTaskChannel wrote them, and the event is deserialized from those bytes. A SUBMIT
 * event runs as the caller, whose context is rebuilt from the map, through the request session for
 * the caller's session id; any other event is passed to the task manager as a response from the
 * server it names. Read and reflection errors are logged and the message is dropped.
 */
package kd.bos.mservice.qing.distribute;

import com.caucho.hessian.io.Hessian2Input;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.distribute.session.UserSessionMgr;
import com.dornemex.bos.qing.common.distribute.task.DistributeTaskMgr;
import com.dornemex.bos.qing.common.distribute.task.TaskEvent;
import com.dornemex.bos.qing.common.distribute.task.TaskEventType;
import com.dornemex.bos.qing.common.distribute.task.TaskRequest;
import com.dornemex.bos.qing.common.distribute.task.TaskResponse;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;

import kd.bos.mq.MessageConsumer;

/**
 * Takes the messages of this server's task queue: a submitted task runs here as its caller, through
 * the request session of the caller's session; a response goes to the channel of the server that
 * sent it.
 */
public class TaskMessageReceiver implements MessageConsumer {

	@Override
	@SuppressWarnings("unchecked")
	public void onMessage(byte[] body) {
		try {
			Hessian2Input input = new Hessian2Input(new ByteArrayInputStream(body));
			byte[] eventData = input.readBytes();
			// For responses this map is null; only the SUBMIT branch uses it.
			Map<String, String> contextValues = (Map<String, String>) input.readObject();
			// The event is a second Hessian stream nested inside the first.
			TaskEvent taskEvent = (TaskEvent) new Hessian2Input(new ByteArrayInputStream(eventData)).readObject();
			if (taskEvent.getEventType() == TaskEventType.SUBMIT) {
				invokeRemoteTask(taskEvent, MQTaskChannel.toContext(contextValues));
			} else {
				TaskResponse response = (TaskResponse) taskEvent.getData();
				DistributeTaskMgr.getInstance().handleTaskResponse(response.getRemoteServer(), taskEvent.getTaskId(), response);
			}
		} catch (IOException | ReflectiveOperationException e) {
			LogUtil.error(DistributeTaskMgr.TASK_LOG_INFO_PREFIX + "read task message error", e);
		}
	}

	private void invokeRemoteTask(TaskEvent taskEvent, QingContext qingContext) throws ReflectiveOperationException {
		TaskRequest request = (TaskRequest) taskEvent.getData();
		// The context from the message is set on the request, replacing whatever the request held.
		request.setQingContext(qingContext);
		QingServiceAsynDispatcherModel model = request.getTaskModel();
		LogUtil.info(DistributeTaskMgr.TASK_LOG_INFO_PREFIX + "remote task received,taskId=" + taskEvent.getTaskId()
				+ ",source server=" + request.getFromServer() + ",service type=" + model.getServiceType() + ",method="
				+ model.getMethodName() + ",currentServer:" + DistributeTaskMgr.getInstance().getLocalIp());
		// The service implementation is looked up by the service type named in the task model.
		Object service = QingServiceFactory.getServiceImpl(model.getServiceType());
		// The request session for the caller's session id is created if absent, so a server that
		// has never seen that session can still run the task.
		UserSessionMgr.getInstance().getOrCreateReqSession(qingContext.getSessionID()).forceInvokeRemoteReq(taskEvent.getTaskId(),
				request, qingContext, service);
	}
}
