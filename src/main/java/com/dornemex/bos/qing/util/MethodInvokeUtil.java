/*
 * Resolves a public method of the service from its name and the runtime classes of the arguments,
 * prepares the service, then calls the method reflectively. Preparation runs in a fixed order:
 * context first, then DB executor and transaction manager, then the injectors for the method's
 * annotations, so an injector sees a service that is already prepared. The injector table is
 * static and shared by all threads, and an annotation is handled only after its injector has been
 * registered.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

/**
 * Calls a service method by name. Before the call the service gets the context and the repository
 * DB access it asks for, and the injector registered for each annotation on the method runs.
 */
public class MethodInvokeUtil {

	/**
	 * Called once for each matching annotation just before the method runs; it receives the same
	 * array that is then passed to the method, so any element it replaces reaches the call.
	 */
	public interface IMethodAnnotationInjector {
		void inject(QingContext qingContext, Object service, Method method, Annotation annotation, Object[] params);
	}

	/**
	 * Keyed by exact annotation type; registering a type again replaces its injector.
	 */
	private static final Map<Class<? extends Annotation>, IMethodAnnotationInjector> injectors = new ConcurrentHashMap<Class<? extends Annotation>, IMethodAnnotationInjector>();

	public static void registMethodAnnotationInjector(Class<? extends Annotation> annotationClass,
			IMethodAnnotationInjector injector) {
		injectors.put(annotationClass, injector);
	}

	public static Object invoke(QingContext qingContext, Object service, String methodName, Object[] params)
			throws Exception {
		// A null array counts as no arguments, so only parameterless methods can match.
		Object[] args = params == null ? new Object[0] : params;
		// When several overloads accept the arguments, the one chosen follows getMethods order,
		// which the JDK leaves unspecified.
		Method method = findMethod(service.getClass(), methodName, args);
		if (method == null) {
			throw new NoSuchMethodException(service.getClass().getName() + "." + methodName);
		}
		if (service instanceof IQingContextable) {
			((IQingContextable) service).setQingContext(qingContext);
		}
		if (service instanceof IDBAccessable) {
			((IDBAccessable) service).setDbExcuter(DBExcuterImpl.getInstance());
			((IDBAccessable) service).setTx(TransactionManagementImpl.getInstance());
		}
		for (Annotation annotation : method.getAnnotations()) {
			IMethodAnnotationInjector injector = injectors.get(annotation.annotationType());
			if (injector != null) {
				injector.inject(qingContext, service, method, annotation, args);
			}
		}
		try {
			return method.invoke(service, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Exception) {
				throw (Exception) cause;
			}
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw e;
		}
	}

	/**
	 * True when any public overload with that name carries the annotation, whatever its
	 * parameters.
	 */
	public static boolean isMethodAnnotated(Object service, String methodName, Class<? extends Annotation> annotationClass) {
		for (Method method : service.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.isAnnotationPresent(annotationClass)) {
				return true;
			}
		}
		return false;
	}

	private static Method findMethod(Class<?> serviceClass, String methodName, Object[] args) {
		for (Method method : serviceClass.getMethods()) {
			if (method.getName().equals(methodName) && isApplicable(method.getParameterTypes(), args)) {
				return method;
			}
		}
		return null;
	}

	/**
	 * The number of arguments must match. A null argument fits any reference parameter but no
	 * primitive one, and any other value must be an instance of the boxed type: an Integer fits
	 * int, but a Long does not.
	 */
	private static boolean isApplicable(Class<?>[] parameterTypes, Object[] args) {
		if (parameterTypes.length != args.length) {
			return false;
		}
		for (int i = 0; i < args.length; i++) {
			Class<?> type = parameterTypes[i];
			if (args[i] == null ? type.isPrimitive() : !wrap(type).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		if (type == int.class) {
			return Integer.class;
		} else if (type == long.class) {
			return Long.class;
		} else if (type == boolean.class) {
			return Boolean.class;
		} else if (type == double.class) {
			return Double.class;
		} else if (type == float.class) {
			return Float.class;
		} else if (type == short.class) {
			return Short.class;
		} else if (type == byte.class) {
			return Byte.class;
		}
		return Character.class;
	}
}
