/*
 * Turns incoming service calls into byte-array responses in one of two ways. The synchronous path
 * looks up a service by type and reflectively invokes the named method. The asynchronous path
 * hands the request to an AsynServerRequestInvoker. Subclasses supply the QingContext and may opt
 * into starting the distributed task manager before async calls. Exceptions in either path become
 * a response from ResponseUtil.output instead of propagating.
 */
package com.dornemex.bos.qing.common.framework.server;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.distribute.task.DistributeTaskMgr;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.model.QingServiceSynDispatcherModel;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.common.framework.server.task.AsynServerRequestInvoker;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.MethodInvokeUtil;

public abstract class AbstractQingServerRequestDispatcher implements IQingServerRequestDispatcher {

    protected abstract QingContext getContext();
    
    /**
     * Defaults to false. A subclass returns true to have every async dispatch first start the
     * distributed task manager once for the model's app ID.
     */
    protected boolean needAsyncStartTaskMgr(){
    	return false;
    }
    
    @Override
    public byte[] asynDispatcher(QingServiceAsynDispatcherModel model) {
    	QingContext context = getContext();
        AsynServerRequestInvoker invokeAction = new AsynServerRequestInvoker(context, model);
        try {
        	LogUtil.info("mservice node asynDispatcher call " + model.getCallID() + " start");
        	if(needAsyncStartTaskMgr()){
        		//异步启动一次分布式任务管理器
        		DistributeTaskMgr.getInstance().asyncStartForOnce(model.getAppID());
        	}
            // This may be null when the same call is already running on the server; that null is
            // passed straight back to the caller.
            return invokeAction.invoke();
        } catch (Exception e) {
            // Failures reach the caller as encoded bytes rather than as an exception, and the
            // finally block still logs the end marker.
            return ResponseUtil.output(e);
        } finally {
        	LogUtil.info("mservice node asynDispatcher call " + model.getCallID() + " end");
        }
    }
    
    @Override
    public byte[] synDispatcher(QingServiceSynDispatcherModel model) {
    	QingContext context = getContext();
    	try {
    		Object service = QingServiceFactory.getServiceImpl(model.getServiceType());
    		// The invoked method must return byte[]. Any other return type makes this cast throw
    		// ClassCastException, which the catch turns into an error response.
    		return (byte[])MethodInvokeUtil.invoke(context, service, model.getMethodName(), model.getParameters());
    	} catch (Exception e) {
    		return ResponseUtil.output(e);
    	}
    }
    
}
