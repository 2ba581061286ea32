/*
 * Maps each global-session operation one-to-one onto a static SharedCache call, so no state is
 * held in this object; the overloads that take a TimeUnit pass their expiry on in milliseconds.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.session.AbstractGlobalQingSession;

import java.util.concurrent.TimeUnit;

import kd.bos.cache.SharedCache;

/**
 * The global store on the platform's shared cache.
 */
public class SharedGlobalQingSessionImpl extends AbstractGlobalQingSession {

	public String get(String key) {
		return SharedCache.get(key);
	}

	public void set(String key, String value) {
		SharedCache.put(key, value, 0);
	}

	public void set(String key, String value, int expire, TimeUnit unit) {
		// The expiry is converted to milliseconds, so 5 MINUTES is passed as 300000.
		SharedCache.put(key, value, unit.toMillis(expire));
	}

	public long incrBy(String key, int increment) {
		return SharedCache.incrBy(key, increment);
	}

	public void remove(String key) {
		SharedCache.remove(key);
	}

	public void expireAfter(String key, int expire, TimeUnit unit) {
		SharedCache.expireAfter(key, unit.toMillis(expire));
	}
}
