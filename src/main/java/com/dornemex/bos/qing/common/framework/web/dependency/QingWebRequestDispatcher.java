package com.dornemex.bos.qing.common.framework.web.dependency;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.model.QingServiceSynDispatcherModel;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Hands a web request on to the server-side request dispatcher of the app through the platform's
 * RPC. The server rebuilds the Qing context from the platform context of the request.
 */
public class QingWebRequestDispatcher {

	private static final String SERVER_DISPATCHER = "QingServerRequestDispatcher";

	public static Object synDispatcher(QingContext context, String appID, String serviceType, String methodName,
			Object[] parameters) {
		QingServiceSynDispatcherModel model = new QingServiceSynDispatcherModel();
		model.setAppID(appID);
		model.setServiceType(serviceType);
		model.setMethodName(methodName);
		model.setParameters(parameters);
		return DispatchServiceHelper.invokeBOSService(appID, SERVER_DISPATCHER, "synDispatcher", model);
	}

	public static Object asynDispatcher(QingContext context, String appID, String serviceType, String clientID,
			String callID, String methodName, Object[] parameters) {
		QingServiceAsynDispatcherModel model = new QingServiceAsynDispatcherModel();
		model.setAppID(appID);
		model.setServiceType(serviceType);
		model.setClientID(clientID);
		model.setCallID(callID);
		model.setMethodName(methodName);
		model.setParameters(parameters);
		return DispatchServiceHelper.invokeBOSService(appID, SERVER_DISPATCHER, "asynDispatcher", model);
	}
}
