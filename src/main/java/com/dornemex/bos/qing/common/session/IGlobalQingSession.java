package com.dornemex.bos.qing.common.session;

import java.util.concurrent.TimeUnit;

/**
 * The key-value store that all sessions, and all servers sharing it, see alike.
 */
public interface IGlobalQingSession {

	String get(String key);

	void set(String key, String value);

	/**
	 * The value is gone after the given time.
	 */
	void set(String key, String value, int expire, TimeUnit unit);

	/**
	 * Adds to the number under the key, a missing key counting as 0, and returns the new number.
	 */
	long incrBy(String key, int increment);

	void remove(String key);

	void expireAfter(String key, int expire, TimeUnit unit);
}
