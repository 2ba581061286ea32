package com.dornemex.bos.qing.common.framework.server.annotation.longtime;

import com.dornemex.bos.qing.util.MethodInvokeUtil;

public class LongTimeServiceHelper {

	/**
	 * True when a public method of that name on the service carries the long-time annotation.
	 */
	public static boolean isLongTimeService(Object service, String methodName) {
		return MethodInvokeUtil.isMethodAnnotated(service, methodName, LongTimeServiceMethodAnnotation.class);
	}
}
