package kd.bos.context;

import kd.bos.lang.Lang;

/**
 * Stand-in for the hosting platform's request context: who calls (user, tenant, account, global
 * session id), bound to the current thread. The host stand-in fills it for each request.
 */
public class RequestContext {

	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

	private String userId;
	private String tenantId;
	private String accountId;
	private String globalSessionId;
	private Lang lang;

	public static RequestContext get() {
		RequestContext context = CURRENT.get();
		if (context == null) {
			context = new RequestContext();
			context.userId = System.getProperty("qing.user.id", "1");
			context.tenantId = System.getProperty("qing.tenant.id", "tenant");
			context.accountId = System.getProperty("qing.account.id", "account");
			context.globalSessionId = System.getProperty("qing.session.id", "session");
			context.lang = Lang.from(System.getProperty("qing.lang", "zh_CN"));
			CURRENT.set(context);
		}
		return context;
	}

	public static void set(RequestContext context) {
		CURRENT.set(context);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getGlobalSessionId() {
		return globalSessionId;
	}

	public void setGlobalSessionId(String globalSessionId) {
		this.globalSessionId = globalSessionId;
	}

	public Lang getLang() {
		return lang;
	}

	public void setLang(Lang lang) {
		this.lang = lang;
	}
}
