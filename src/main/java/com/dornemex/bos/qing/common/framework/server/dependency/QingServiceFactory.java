package com.dornemex.bos.qing.common.framework.server.dependency;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Service classes by request path. Every lookup makes a new instance, since a service keeps the
 * context and DB access of one call.
 */
public class QingServiceFactory {

	private static final ConcurrentHashMap<String, Class<?>> services = new ConcurrentHashMap<String, Class<?>>();

	public static void regist(String serviceType, Class<?> serviceClass) {
		services.put(serviceType, serviceClass);
	}

	public static Object getServiceImpl(String serviceType) throws ReflectiveOperationException {
		return newInstance(services, serviceType);
	}

	static Object newInstance(ConcurrentHashMap<String, Class<?>> services, String name) throws ReflectiveOperationException {
		Class<?> serviceClass = name == null ? null : services.get(name);
		if (serviceClass == null) {
			throw new ClassNotFoundException("no service registered for " + name);
		}
		return serviceClass.getDeclaredConstructor().newInstance();
	}
}
