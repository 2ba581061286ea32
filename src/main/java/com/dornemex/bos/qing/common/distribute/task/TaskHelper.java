/*
 * Builds the asynchronous invoke task for a dispatched model. It registers an RPC-server tracking
 * context with the health-check task, then creates the task around that context. The task is
 * flagged to run locally when the payload is too big or the model has reached the dispatch limit.
 */
package com.dornemex.bos.qing.common.distribute.task;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.server.task.AsynServerRequestInvokeTask;
import com.dornemex.bos.qing.common.framework.server.task.InvokeHealthCheckTask;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

public class TaskHelper {

	/**
	 * 根据QingServiceAsynDispatcherModel构造异步任务
	 * 
	 * @param model
	 * @param qingContext
	 * @param service
	 * @return
	 */
	public static AsynServerRequestInvokeTask createInvokeTask(
			QingServiceAsynDispatcherModel model, QingContext qingContext,
			Object service) {
		String clientID = model.getClientID();
		String callID = model.getCallID();

		// 加入请求执行跟踪对象
		ServerRequestInvokeContext invokeContext = new ServerRequestInvokeContext(
				ServerRequestInvokeContext.CheckerName.RPCServer,
				model.getAppID(), clientID, callID);
		// Registration happens before the task is built, so the call is tracked from this point
		// on.
		InvokeHealthCheckTask.addInvokeContext(invokeContext);

		AsynServerRequestInvokeTask invokeActionTask = new AsynServerRequestInvokeTask(
				qingContext, invokeContext, service, model);
		// The limit comes from a system property and defaults to 3. The check is an equality test:
		// with the default, a model whose dispatch count is 3 is flagged local, and one at 2 is
		// not.
		int maxDispatchCount = SystemPropertyUtil.getInt("qing.remotetask.max.dispatch.count", 3);
		invokeActionTask.setNeedInvokeLocal(model.isSizeTooBig() || model.getDispatchCount() == maxDispatchCount);
		return invokeActionTask;
	}
}
