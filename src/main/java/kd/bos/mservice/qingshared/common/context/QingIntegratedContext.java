package kd.bos.mservice.qingshared.common.context;

import com.dornemex.bos.qing.common.context.QingContext;

import kd.bos.context.RequestContext;

/**
 * The Qing context of the current platform request: user, tenant, account and global session id.
 */
public class QingIntegratedContext extends QingContext {

	public QingIntegratedContext() {
		RequestContext requestContext = RequestContext.get();
		setUserId(requestContext.getUserId());
		setTenantId(requestContext.getTenantId());
		setAccountId(requestContext.getAccountId());
		setSessionID(requestContext.getGlobalSessionId());
		setLocale(requestContext.getLang() == null ? null : requestContext.getLang().getLocale());
	}
}
