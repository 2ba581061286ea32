/*
 * Keeps each session's values in a static map from session id to a concurrent map of that
 * session's keys, so separate instances for one id read and write the same values. Only login and
 * set create the per-session map; get and remove leave a missing session absent and return or do
 * nothing.
 */
package com.dornemex.bos.qing.common.session.impl;

import com.dornemex.bos.qing.common.session.AbstractQingSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Session cache in this JVM's memory. Instances for the same session id share their values.
 */
public class JVMQingSessionImpl extends AbstractQingSession {

	private static final Map<String, Map<String, String>> sessions = new ConcurrentHashMap<String, Map<String, String>>();

	public JVMQingSessionImpl(String sessionId) {
		super(sessionId);
	}

	private Map<String, String> getValues() {
		Map<String, String> values = sessions.get(getSessionId());
		if (values == null) {
			Map<String, String> newValues = new ConcurrentHashMap<String, String>();
			// putIfAbsent settles a race between threads: if another thread stored a map first,
			// that map is used and newValues is dropped.
			values = sessions.putIfAbsent(getSessionId(), newValues);
			if (values == null) {
				values = newValues;
			}
		}
		return values;
	}

	@Override
	public void login(String sessionId) {
		getValues();
	}

	@Override
	public String get(String key) {
		Map<String, String> values = sessions.get(getSessionId());
		return values == null ? null : values.get(key);
	}

	@Override
	public void set(String key, String value) {
		getValues().put(key, value);
	}

	@Override
	public void remove(String key) {
		Map<String, String> values = sessions.get(getSessionId());
		if (values != null) {
			values.remove(key);
		}
	}
}
