/*
 * Registry of service classes under Hessian service names; lookups go through
 * QingServiceFactory.newInstance, so each builds a new instance.
 */
package com.dornemex.bos.qing.common.framework.server.dependency;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Service classes by the names that Hessian clients call.
 */
public class QingHessianServiceFactory {

	private static final ConcurrentHashMap<String, Class<?>> services = new ConcurrentHashMap<String, Class<?>>();

	public static void regist(String serviceName, Class<?> serviceClass) {
		// A later registration under the same name replaces the earlier class.
		services.put(serviceName, serviceClass);
	}

	public static Object getServiceImpl(String serviceName) throws ReflectiveOperationException {
		return QingServiceFactory.newInstance(services, serviceName);
	}
}
