/*
 * Base for a channel that sends tasks to one remote server, identified by app id and IP, and
 * tracks their progress per session. publishTask checks the availability flag and serializes the
 * event with Hessian 2. It rejects payloads at or above a configurable size, then passes the bytes
 * to the subclass's internalPublish. Progress comes back through receiveTaskResponse, which
 * updates the session's RemoteTaskRecorder and always reports the remote pool's running count to
 * ServerResourceMgr. Query methods read the same recorders by session id and return a neutral
 * value when none exists.
 */
package com.dornemex.bos.qing.common.distribute.task;

import com.caucho.hessian.io.Hessian2Output;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.distribute.exception.TaskTransportException;
import com.dornemex.bos.qing.common.distribute.resource.ServerResourceMgr;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractTaskChannel {

    private String targetIp;
    private String appId;
    /**
     * Flag read by publishTask; it starts false, so publishing fails until it is set to true.
     */
    protected AtomicBoolean isAvailable = new AtomicBoolean(false);

    /**
     * Recorders keyed by session id; every lookup here treats a missing entry as that session
     * having no remote tasks on this channel.
     */
    protected ConcurrentHashMap<String, RemoteTaskRecorder> taskRecorderMap = new ConcurrentHashMap<String, RemoteTaskRecorder>(
            10);

    public AbstractTaskChannel(String appId, String targetIp) {
        this.targetIp = targetIp;
        this.appId = appId;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public String getAppId() {
        return appId;
    }

    public RemoteSubmitState publishTask(QingContext qingContext, TaskEvent taskEvent)
            throws TaskTransportException {
        // Reports failure as a state value instead of throwing when the channel is not marked
        // available.
        if (!isAvailable.get()) {
            return RemoteSubmitState.ERR_SUBMIT_FAILED;
        }
        byte[] data = serializeData(taskEvent);
        if (null == data) {
            return RemoteSubmitState.ERR_MSG_DATA_INVALID;
        } else if (data.length >= SystemPropertyUtil.getLong("qing.remote.task.data.size.limit",
                5 * 1024 * 1024)) {
            return RemoteSubmitState.ERR_MSG_TOO_BIG;
        }
        this.internalPublish(qingContext, taskEvent, new TaskMsg(data));
        return RemoteSubmitState.SUCCEED;
    }

    protected abstract void internalPublish(QingContext qingContext, TaskEvent taskEvent, TaskMsg taskMsg)
            throws TaskTransportException;

    public void updateSessionBlockSize(String sessionId, String threadPoolName, int blockSize) {
        RemoteTaskRecorder taskRecorder = taskRecorderMap.get(sessionId);
        if (null != taskRecorder) {
            taskRecorder.updateThreadBlockSize(threadPoolName, blockSize);
        }
    }

    public abstract boolean tryAbandonTask(String sessionId, String taskId);

    public abstract boolean isAvailable();

    /**
     * 接收从远端过来的请求响应
     */
    public void receiveTaskResponse(String taskId, TaskResponse response) {
        // Responses for sessions with no recorder are dropped before the resource update below.
        RemoteTaskRecorder taskRecorder = taskRecorderMap.get(response.getSessionId());
        if (null == taskRecorder) {
            return;
        }
        // Codes 0 and 3 (submitted, blocked) both refresh block sizes from the response, 1 marks
        // the task as started and 2 marks it finished; any other code only reaches the resource
        // update.
        switch (response.getStateCode()) {
            case 0:
                LogUtil.info("QingDistributeTask--task is submitted in remote server,taskId=" + taskId
                        + ",remote server=" + getTargetIp()
                        + ",currentServer:" + DistributeTaskMgr.getInstance().getLocalIp());
                //保存数据
                taskRecorder.updateBlockSize(response);
                break;
            case 1:
                LogUtil.info("QingDistributeTask--remote server begin execute task,taskId=" + taskId
                        + ",remote server=" + getTargetIp()
                        + ",currentServer:" + DistributeTaskMgr.getInstance().getLocalIp());
                // 线程开始执行
                taskRecorder.updateBeginningTask(taskId, response);
                break;
            case 2:
                LogUtil.info("QingDistributeTask--remote task finished in server:" + response.getRemoteServer()
                        + ", taskId=" + taskId);
                taskRecorder.updateFinishedTask(taskId);
                break;
            case 3:
                LogUtil.info("QingDistributeTask--task is blocked in remote server,taskId=" + taskId
                        + ",remote server=" + getTargetIp()
                        + ",currentServer:" + DistributeTaskMgr.getInstance().getLocalIp());
                taskRecorder.updateBlockSize(response);
                break;
            default:
                break;
        }
        // 不论什么状态，都更新下资源监控
        ServerResourceMgr.getInstance().updateServerResource(getTargetIp(),
                response.getThreadPoolName(), response.getCurrentRunningSize());
    }

    public long selectRecentRemoteCosts(String sessionId, String threadPoolName) {
        RemoteTaskRecorder taskRecorder = taskRecorderMap.get(sessionId);
        if (null == taskRecorder) {
            // -1 signals that the session has no recorder on this channel.
            return -1;
        } else {
            return taskRecorder.getRecentTaskCosts(threadPoolName);
        }

    }

    public boolean isRecentBlockExist(String sessionId, String threadPoolName) {
        RemoteTaskRecorder taskRecorder = taskRecorderMap.get(sessionId);
        if (null == taskRecorder) {
            return false;
        } else {
            return taskRecorder.isRecentBlockedExist(threadPoolName);
        }
    }

    public void sendTaskResponse(TaskEvent taskEvent) throws TaskTransportException {

    }

    public void close() {

    }

    public <T> byte[] serializeData(T obj) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        Hessian2Output hessian2Output = new Hessian2Output(outputStream);
        // Returns null on a write failure, which publishTask turns into ERR_MSG_DATA_INVALID; the
        // output is closed in finally either way, and a close failure is only logged.
        try {
            hessian2Output.writeObject(obj);
            hessian2Output.flush();
            return outputStream.toByteArray();
        } catch (IOException e) {
            LogUtil.error("QingDistributeTask--serializeData error ", e);
            return null;
        } finally {
            try {
                hessian2Output.close();
            } catch (IOException e) {
                LogUtil.error("QingDistributeTask--serializeData error ", e);
            }
        }
    }

    public List<TaskEvent> getUnExecuteTasks() {
        List<TaskEvent> taskEvents = new ArrayList<TaskEvent>(5);
        // Collects pending tasks from every session's recorder into one new list; iterating the
        // concurrent map tolerates updates made during the loop.
        for (RemoteTaskRecorder taskRecorder : taskRecorderMap.values()) {
            taskEvents.addAll(taskRecorder.getUnExecuteTasks());
        }
        return taskEvents;
    }
}
