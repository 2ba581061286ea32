package com.dornemex.bos.qing.common.context;

public class QingContext {

	private static final ThreadLocal<QingContext> CURRENT = new ThreadLocal<QingContext>();

	private String userId;
	private String accountId;
	private String tenantId;
	private String sessionID;

	public QingContext() {
		CURRENT.set(this);
	}

	public static QingContext getCurrent() {
		return CURRENT.get();
	}

	public void restor() {
		CURRENT.set(this);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getSessionID() {
		return sessionID;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
}
