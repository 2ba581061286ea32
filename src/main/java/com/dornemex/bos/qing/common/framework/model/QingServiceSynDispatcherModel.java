/*
 * Serializable description of a synchronous service call; the async model extends it with client
 * and call IDs. ThreadTaskInvokeController resolves the service implementation from serviceType
 * before the call is run.
 */
package com.dornemex.bos.qing.common.framework.model;

import java.io.Serializable;

/**
 * One sync call: the registered service type (path), the method name and its parameters.
 */
public class QingServiceSynDispatcherModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appID;
	private String serviceType;
	private String methodName;
	/**
	 * Arguments in the method's parameter order; the array reference is stored and returned as is,
	 * so a change on either side is seen by both.
	 */
	private Object[] parameters;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public void setParameters(Object[] parameters) {
		this.parameters = parameters;
	}
}
