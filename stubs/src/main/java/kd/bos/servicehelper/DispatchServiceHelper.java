// Stand-in for the hosting platform's RPC entry (kd.bos.servicehelper.DispatchServiceHelper).
// Calls run in-process on the implementation that kd/bos/servicehelper/services.properties names
// for <app>.<service> (or *.<service>, a service of every app); one instance per implementation class.
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DispatchServiceHelper {

	private static final Properties SERVICES = new Properties();
	static {
		try (InputStream in = DispatchServiceHelper.class.getResourceAsStream("services.properties")) {
			SERVICES.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<String, Object>();

	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... paras) {
		String className = SERVICES.getProperty(appId + "." + serviceName, SERVICES.getProperty("*." + serviceName));
		if (className == null) {
			throw new KDException(BosErrorCode.serviceNotFound, appId + "." + serviceName);
		}
		Object service = INSTANCES.computeIfAbsent(className, DispatchServiceHelper::newInstance);
		Object[] args = paras == null ? new Object[0] : paras;
		Method method = findMethod(service.getClass(), methodName, args);
		if (method == null) {
			throw new KDException(BosErrorCode.serviceNotFound, appId + "." + serviceName + "." + methodName);
		}
		try {
			return method.invoke(service, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw new KDException(cause, BosErrorCode.serviceNotFound, appId + "." + serviceName + "." + methodName);
		} catch (IllegalAccessException e) {
			throw new KDException(e, BosErrorCode.serviceNotFound, appId + "." + serviceName + "." + methodName);
		}
	}

	/**
	 * A business cloud's service, named <cloud>.<app>.<service> in services.properties.
	 */
	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... paras) {
		return invokeBOSService(cloudId + "." + appId, serviceName, methodName, paras);
	}

	private static Object newInstance(String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new KDException(e, BosErrorCode.serviceNotFound, className);
		}
	}

	private static Method findMethod(Class<?> serviceClass, String methodName, Object[] args) {
		for (Method method : serviceClass.getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == args.length
					&& accepts(method.getParameterTypes(), args)) {
				return method;
			}
		}
		return null;
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		for (int i = 0; i < types.length; i++) {
			if (args[i] == null) {
				if (types[i].isPrimitive()) {
					return false;
				}
			} else if (!box(types[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		}
		if (type == long.class) {
			return Long.class;
		}
		if (type == boolean.class) {
			return Boolean.class;
		}
		if (type == double.class) {
			return Double.class;
		}
		if (type == float.class) {
			return Float.class;
		}
		if (type == short.class) {
			return Short.class;
		}
		if (type == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}
}
