/*
 * Base for session caches: keeps the session id given at construction, and subclasses store their
 * values under it.
 */
package com.dornemex.bos.qing.common.session;

public abstract class AbstractQingSession implements IQingSession {

	private String sessionId;

	public AbstractQingSession(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public abstract String get(String key);

	public abstract void set(String key, String value);

	public abstract void remove(String key);
}
