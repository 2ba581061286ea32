package kd.bos.mservice.qingshared.common.dispatcher;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.AbstractQingServerRequestDispatcher;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;

import kd.bos.mservice.qingshared.common.context.QingIntegratedContext;

/**
 * The apps' server-side request dispatcher, reached through the platform RPC. Its context is the
 * platform context of the request.
 */
public class QingServerRequestDispatcher extends AbstractQingServerRequestDispatcher {

	static {
		QingServiceFactory.regist(HessianServiceInvoker.SERVICE_TYPE, HessianServiceInvoker.class);
	}

	@Override
	protected QingContext getContext() {
		return new QingIntegratedContext();
	}

	@Override
	protected boolean needAsyncStartTaskMgr() {
		return true;
	}
}
