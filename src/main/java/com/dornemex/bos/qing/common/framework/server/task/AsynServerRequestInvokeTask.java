/*
 * Runs one asynchronous service request as a Callable. It first asks an optional listener whether
 * to start, then binds its invoke context and itself to thread-locals and reflectively invokes the
 * named method on the service. Finally it reports completion to the listener. The method's byte[]
 * output is decoded into a response wrapper, or an error wrapper is built from any exception. That
 * response is recorded through ClientCallManager as a ServerRemoteCallMessage and kept as encoded
 * bytes. No result is recorded when the client is closed, the call is cancelled, or the invocation
 * throws DuplicatedWorkWaiting.
 */
package com.dornemex.bos.qing.common.framework.server.task;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.manage.ClientCallManager;
import com.dornemex.bos.qing.common.framework.manage.ClientManager;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.dornemex.bos.qing.common.trace.TracerUtil;
import com.dornemex.bos.qing.response.AbstractResponseWrap;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.MethodInvokeUtil;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.util.concurrent.Callable;

public class AsynServerRequestInvokeTask implements Callable<Void> {

    private QingContext context;

    private ServerRequestInvokeContext invokeContext;

    private Object service;

    /**
     * Volatile so a thread other than the one running call() sees the bytes written by setResult.
     * It stays null when no result was recorded, including when the method returned null.
     */
    private volatile byte[] result = null;

    private IThreadTaskInvokeListener invokeTaskListener;

    // 用于标识背后具体的任务
    private String taskId;

    private String sourceServer;

    private ThreadPoolManage.QingThreadPoolName threadPoolName;

    private boolean isNeedInvokeLocal = false;

    private QingServiceAsynDispatcherModel dispatcherModel;

    /**
     * -1 means no block start time has been set; this class only stores and returns the value.
     */
    private long blockBeginTime = -1;

    public AsynServerRequestInvokeTask(QingContext context, ServerRequestInvokeContext invokeContext, Object service,
                                       QingServiceAsynDispatcherModel dispatcherModel) {
        this.context = context;
        this.invokeContext = invokeContext;
        this.service = service;
        this.dispatcherModel = dispatcherModel;
    }

    public QingServiceAsynDispatcherModel getDispatcherModel() {
        return dispatcherModel;
    }

    public boolean isNeedInvokeLocal() {
        return isNeedInvokeLocal;
    }

    public long getBlockBeginTime() {
        return blockBeginTime;
    }

    public void setBlockBeginTime(long blockBeginTime) {
        this.blockBeginTime = blockBeginTime;
    }

    public void setNeedInvokeLocal(boolean needInvokeLocal) {
        isNeedInvokeLocal = needInvokeLocal;
    }

    public ThreadPoolManage.QingThreadPoolName getThreadPoolName() {
        return threadPoolName;
    }

    public void setThreadPoolName(ThreadPoolManage.QingThreadPoolName threadPoolName) {
        this.threadPoolName = threadPoolName;
    }

    public void setInvokeTaskListener(IThreadTaskInvokeListener invokeTaskListener) {
        this.invokeTaskListener = invokeTaskListener;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getSourceServer() {
        return sourceServer;
    }

    public void setSourceServer(String sourceServer) {
        this.sourceServer = sourceServer;
    }

    public byte[] getResult() {
        return result;
    }

    public QingContext getContext() {
        return context;
    }

    /**
     * Used for descriptive output; taskId prints as null if setTaskId was never called.
     */
    public String getTaskDesc() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" method name：" + dispatcherModel.getMethodName());
        stringBuilder.append(" service name:" + service.getClass().getName());
        stringBuilder.append(" taskId：" + taskId);
        return stringBuilder.toString();
    }

    public ServerRequestInvokeContext getInvokeContext() {
        return invokeContext;
    }

    @Override
    public Void call() {
        // The listener can veto the task. Returning here skips the thread-local setup and also
        // skips onTaskFinished, so a vetoed task never reports finishing.
        boolean needContinue = notifyTaskBegin();
        if(!needContinue) return null;
        try {
            LogUtil.info("mservice node AsynServerRequestInvokeTask call " + dispatcherModel.getCallID() + " start");
            // These thread-locals let code inside the invoked service reach the current invoke
            // context and this task. doCall removes the ServerRequestInvokeContext thread-local
            // before it returns.
            ServerRequestInvokeContext.setThreadLocal(invokeContext);
            ServerRequestInvokeContext.setAsynServerRequestTL(this);
            doCall();
        } finally {
            notifyTaskFinished();
        }
        return null;
    }

    /**
     * With no listener, the task always runs.
     */
    private boolean notifyTaskBegin(){
        if (null != invokeTaskListener) {
            return invokeTaskListener.onTaskBegin(this);
        }else{
        	return true;
        }
    }

    private void notifyTaskFinished() {
        if (null != invokeTaskListener) {
            invokeTaskListener.onTaskFinished(this);
        }
    }

    private void doCall() {
        byte[] invokeResult = null;
        AbstractResponseWrap data = null;
        try {
            // The service method is expected to return an already encoded response. A non-byte[]
            // return throws ClassCastException here, which the generic catch wraps as an error
            // response.
            invokeResult = (byte[]) MethodInvokeUtil.invoke(context, service, dispatcherModel.getMethodName(), dispatcherModel.getParameters());
            if (invokeResult != null) {
                data = AbstractResponseWrap.decodeFromBytes(invokeResult);
            }
        } catch(DuplicatedWorkWaiting e){
        	ServerRequestInvokeContext.removeThreadLocal();
        	TracerUtil.clearCurrentThreadCache();
        	return;
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
            data = new ResponseErrorWrap(e);
        }
        String callID = dispatcherModel.getCallID();
        try {
            // Stops the current thread's health check as soon as invocation ends, even when the
            // result is then discarded.
            ServerRequestInvokeContext innerInvokeContext = ServerRequestInvokeContext.get();
            if(innerInvokeContext != null) {
                innerInvokeContext.stopHealthCheck();
            }
            String clientID = dispatcherModel.getClientID();
            // A closed client or cancelled call drops the result, but the finally below still
            // clears the thread-locals and logs the end.
            if(ClientManager.isClientClosed(clientID, false, null) || // 如果客户端已经被断开
                    ClientCallManager.isCallCanceled(clientID, callID, null)) { // 或调用已被取消，则不设置结果
                return;
            }
            // Data is null only when the method returned null bytes; in that case nothing is
            // recorded and result stays null.
            if (data != null) {
                setResult(data);
            }
        } finally {
            ServerRequestInvokeContext.removeThreadLocal();
            TracerUtil.clearCurrentThreadCache();
            LogUtil.info("mservice node AsynServerRequestInvokeTask call " + callID + " end");
        }
    }

    /**
     * Records the message with ClientCallManager first, then stores the encoded bytes so getResult
     * matches what was recorded.
     */
    public void setResult(AbstractResponseWrap data) {
        ServerRemoteCallMessage serverRemoteCallMessage = new ServerRemoteCallMessage(dispatcherModel.getClientID(), dispatcherModel.getCallID(), data);
        ClientCallManager.setCallResult(serverRemoteCallMessage);
        result = serverRemoteCallMessage.toBytes();
    }
}
