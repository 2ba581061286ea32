/*
 * Per-request context: user, account, tenant and session IDs, a locale and typed system variables,
 * bound to the current thread. Constructing one binds it to the calling thread at once; restor()
 * binds an existing instance again, so getCurrent() on another thread returns it there.
 * getSystemVar adds a USER_ID fallback, and getSystemVarStringValue turns any variable into text.
 */
package com.dornemex.bos.qing.common.context;

import com.dornemex.bos.qing.common.systemvar.SystemVarType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

public class QingContext {

	/**
	 * Each thread sees only the context last constructed or restored on it; nothing here clears
	 * the binding, so a reused thread keeps the previous context until another replaces it.
	 */
	private static final ThreadLocal<QingContext> CURRENT = new ThreadLocal<QingContext>();

	private String userId;
	private String accountId;
	private String tenantId;
	private String sessionID;
	private Locale locale;
	/**
	 * EnumMap keyed by variable type; a stored null cannot be told apart from an unset entry in
	 * getSystemVar.
	 */
	private final Map<SystemVarType, Object> systemVars = new EnumMap<SystemVarType, Object>(SystemVarType.class);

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

	/**
	 * USER_ID falls back to the context's user id when not set.
	 */
	public Object getSystemVar(SystemVarType type) {
		Object value = systemVars.get(type);
		// Example: with no USER_ID stored and userId "u1", the result is "u1"; any other unset
		// type gives null.
		if (value == null && type == SystemVarType.USER_ID) {
			return userId;
		}
		return value;
	}

	public void setSystemVar(SystemVarType type, Object value) {
		systemVars.put(type, value);
	}

	/**
	 * A collection is joined with ","; an unset variable gives null.
	 */
	public String getSystemVarStringValue(SystemVarType type) {
		Object value = getSystemVar(type);
		// Example: a List of "a", "b", "c" becomes "a,b,c"; an empty collection gives "" rather
		// than null, and a null element is written as "null" by StringBuilder.append.
		if (value instanceof Collection) {
			StringBuilder sb = new StringBuilder();
			for (Object o : (Collection<?>) value) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(o);
			}
			return sb.toString();
		}
		return value == null ? null : value.toString();
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public I18nContext getIi18nContext() {
		// A new I18nContext is built on each call and captures the locale at that moment; a later
		// setLocale leaves instances already returned unchanged.
		return new I18nContext(locale);
	}

	/**
	 * The language of the request; its language manager is itself.
	 */
	public static class I18nContext {
		private final Locale locale;

		I18nContext(Locale locale) {
			this.locale = locale;
		}

		public I18nContext getLanManager() {
			return this;
		}

		public Locale getLocale() {
			return locale;
		}
	}
}
