/*
 * Prepares and submits one asynchronous request. It binds an AsyncReqInvokeContext carrying the
 * client and call IDs to the current thread. If the same call is already running on the server, it
 * drops the request. Otherwise it hands the request to ThreadTaskInvokeController. The
 * thread-local is removed in a finally block, so it does not carry over to later work on this
 * thread.
 */
package com.dornemex.bos.qing.common.framework.server.task;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.manage.ClientCallManager;
import com.dornemex.bos.qing.common.framework.manage.ThreadTaskInvokeController;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;

import java.util.concurrent.ExecutionException;

public class AsynServerRequestInvoker {

    private QingContext context;

    private QingServiceAsynDispatcherModel dispatcherModel;

    public AsynServerRequestInvoker(QingContext context,
                                    QingServiceAsynDispatcherModel dispatcherModel) {
        this.context = context;
        this.dispatcherModel = dispatcherModel;
    }

    public byte[] invoke() throws ReflectiveOperationException, InterruptedException, ExecutionException {
        String clientID = dispatcherModel.getClientID();
        String callID = dispatcherModel.getCallID();
        AsyncReqInvokeContext invokeContext = new AsyncReqInvokeContext();
        invokeContext.setCallId(callID);
        invokeContext.setClientID(clientID);
        AsyncReqInvokeContext.setThreadLocal(invokeContext);
        try {
            // A duplicate request returns null rather than an error, so callers must accept a null
            // byte array.
            if(ClientCallManager.isCallWorkingInServer(ServerRequestInvokeContext.CheckerName.RPCServer, clientID, callID, false)) {
                //NOTE 当前有一个相同的请求正在服务器上运行，将当前请求抛弃掉
                return null;
            }
            // The returned bytes come from the controller; what the true argument changes is
            // decided inside submitReq.
            return ThreadTaskInvokeController.getInstance().submitReq(dispatcherModel, context, true);
        } finally {
            AsyncReqInvokeContext.removeThreadLocal();
        }
    }
}
