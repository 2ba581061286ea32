package com.dornemex.bos.qing.common.framework.server.annotation.rptexec;

import com.dornemex.bos.qing.util.MethodInvokeUtil;

public class RptExecServiceHelper {

	/**
	 * True when a public method of that name on the service carries the report-execution annotation.
	 */
	public static boolean isRptExecService(Object service, String methodName) {
		return MethodInvokeUtil.isMethodAnnotated(service, methodName, RptExecServiceMethodAnnotation.class);
	}
}
