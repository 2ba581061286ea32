/*
 * Sends tasks, responses and abandon claims to one other server. Tasks are recorded per session
 * before publishing, and a failed send is handed back to the session's recorder. Each message is a
 * Hessian stream holding the event bytes followed by a map of the caller's user, tenant, account,
 * session and locale (null for responses); toContext rebuilds a QingContext from that map on the
 * receiving side. Abandoning a task races the remote server on a shared global counter, so at most
 * one side acts on a task.
 */
package kd.bos.mservice.qing.distribute;

import com.caucho.hessian.io.Hessian2Output;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.distribute.exception.TaskTransportException;
import com.dornemex.bos.qing.common.distribute.task.AbstractTaskChannel;
import com.dornemex.bos.qing.common.distribute.task.DistributeTaskMgr;
import com.dornemex.bos.qing.common.distribute.task.RemoteTaskRecorder;
import com.dornemex.bos.qing.common.distribute.task.TaskEvent;
import com.dornemex.bos.qing.common.distribute.task.TaskMsg;
import com.dornemex.bos.qing.common.session.IGlobalQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.mq.MessageQueue;

/**
 * The channel to one other server: tasks and responses go to that server's queue on the platform's
 * message queue. A message holds the serialized task event and, for a task, the caller's context,
 * which the task request itself does not carry.
 */
public class MQTaskChannel extends AbstractTaskChannel {

	public MQTaskChannel(String appId, String targetIp) {
		super(appId, targetIp);
		// The channel is available from construction until close is called.
		isAvailable.set(true);
	}

	/**
	 * Publishing here and subscribing in CosmicTaskDistributeStrategyImpl both use this method, so
	 * the two sides agree on each server's queue name.
	 */
	static String getQueueName(String appId, String serverNode) {
		return "qing.task." + appId + "." + serverNode;
	}

	@Override
	protected void internalPublish(QingContext qingContext, TaskEvent taskEvent, TaskMsg taskMsg) throws TaskTransportException {
		// One recorder per session id, created on the first task published from that session.
		RemoteTaskRecorder taskRecorder = taskRecorderMap.computeIfAbsent(qingContext.getSessionID(), RemoteTaskRecorder::new);
		// The task is recorded before it is sent; if the send throws, the recorder's publish-error
		// handling runs and the exception is rethrown unchanged.
		taskRecorder.recordNewPublishedTask(taskEvent);
		try {
			publish(taskMsg.getData(), getContextValues(qingContext));
		} catch (TaskTransportException | RuntimeException e) {
			taskRecorder.handlePublishError(taskEvent.getTaskId());
			throw e;
		}
	}

	@Override
	public void sendTaskResponse(TaskEvent taskEvent) throws TaskTransportException {
		// Responses carry no context: null is written in place of the map, and the receiver's
		// response branch does not read it.
		publish(serializeData(taskEvent), null);
	}

	/**
	 * Claims the task on the same global key that the remote server's listener increments before
	 * it runs the task: only the first increment wins.
	 */
	@Override
	public boolean tryAbandonTask(String sessionId, String taskId) {
		String taskStatusKey = DistributeTaskMgr.TASK_STATUS_KEY_PREFIX + taskId;
		IGlobalQingSession globalSession = QingSessionUtil.getGlobalQingSessionImpl();
		// A result of 1 means this call incremented the key first; whichever side increments later
		// sees 2 or more and gets false here.
		if (globalSession.incrBy(taskStatusKey, 1) != 1) {
			return false;
		}
		// Only the winner sets the expiry; the key then lives for 5 minutes.
		globalSession.expireAfter(taskStatusKey, 5, TimeUnit.MINUTES);
		RemoteTaskRecorder taskRecorder = taskRecorderMap.get(sessionId);
		if (null != taskRecorder) {
			// No recorder for the session means there is nothing local to clear, but the claim
			// still counts as won.
			taskRecorder.clearSubmittedTaskForTimeout(taskId);
		}
		return true;
	}

	@Override
	public boolean isAvailable() {
		return isAvailable.get();
	}

	@Override
	public void close() {
		// close only clears the flag; isAvailable reports false afterwards.
		isAvailable.set(false);
	}

	private void publish(byte[] eventData, Map<String, String> contextValues) throws TaskTransportException {
		// Layout read back by TaskMessageReceiver in the same order: event bytes first, then the
		// context map or null.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Hessian2Output output = new Hessian2Output(out);
		try {
			output.writeBytes(eventData);
			output.writeObject(contextValues);
			// close flushes the buffered Hessian output into out before its bytes are taken.
			output.close();
		} catch (IOException e) {
			throw new TaskTransportException(DistributeTaskMgr.TASK_LOG_INFO_PREFIX + "write task message error", e);
		}
		// An IOException becomes a TaskTransportException, but a failure inside
		// MessageQueue.publish passes through as whatever it throws.
		MessageQueue.publish(getQueueName(getAppId(), getTargetIp()), out.toByteArray());
	}

	private static Map<String, String> getContextValues(QingContext qingContext) {
		// Every value is a string; the locale travels as a BCP 47 language tag, and a null locale
		// stays null.
		Map<String, String> values = new HashMap<String, String>(8);
		values.put("userId", qingContext.getUserId());
		values.put("tenantId", qingContext.getTenantId());
		values.put("accountId", qingContext.getAccountId());
		values.put("sessionID", qingContext.getSessionID());
		Locale locale = qingContext.getIi18nContext().getLocale();
		values.put("locale", null == locale ? null : locale.toLanguageTag());
		return values;
	}

	/**
	 * Inverse of getContextValues; a key missing from the map leaves that field null.
	 */
	static QingContext toContext(Map<String, String> values) {
		QingContext qingContext = new QingContext();
		qingContext.setUserId(values.get("userId"));
		qingContext.setTenantId(values.get("tenantId"));
		qingContext.setAccountId(values.get("accountId"));
		qingContext.setSessionID(values.get("sessionID"));
		String locale = values.get("locale");
		qingContext.setLocale(null == locale ? null : Locale.forLanguageTag(locale));
		return qingContext;
	}
}
