/*
 * Implements ISysVarProxy; the constructor takes a context and stores nothing.
 */
package kd.bos.mservice.extreport.common.strategy.impl;

import com.dornemex.bos.corelayer.proxy.ISysVarProxy;
import com.dornemex.bos.qing.common.context.QingContext;

public class SysVarProxyImpl implements ISysVarProxy {
	public SysVarProxyImpl(QingContext qingContext) {
	}
}
