package com.dornemex.bos.qing.common.framework.manage;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.distribute.session.UserSessionMgr;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;

import java.util.concurrent.ExecutionException;

/**
 * Hands an async call to the request session of its user session, which throttles it.
 */
public class ThreadTaskInvokeController {

	private static final ThreadTaskInvokeController instance = new ThreadTaskInvokeController();

	private ThreadTaskInvokeController() {
	}

	public static ThreadTaskInvokeController getInstance() {
		return instance;
	}

	/**
	 * A call straight from a client waits a little for its result and may be sent to another
	 * server; a call submitted again on this server runs here and nobody waits for it.
	 */
	public byte[] submitReq(QingServiceAsynDispatcherModel model, QingContext qingContext, boolean isFromClient)
			throws ReflectiveOperationException, InterruptedException, ExecutionException {
		Object service = QingServiceFactory.getServiceImpl(model.getServiceType());
		return UserSessionMgr.getInstance().getOrCreateReqSession(qingContext.getSessionID())
				.invokeTask(model, qingContext, service, isFromClient, !isFromClient);
	}
}
