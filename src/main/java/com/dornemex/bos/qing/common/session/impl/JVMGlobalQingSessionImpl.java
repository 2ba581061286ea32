/*
 * Keeps the global key-value store in one static map and synchronizes every operation on that map,
 * so all instances share the data and calls run one at a time. Each entry holds its value and an
 * optional absolute expiry time. Reads drop an expired entry when they meet it. The value-writing
 * methods also sweep the whole map once the next purge time has passed.
 */
package com.dornemex.bos.qing.common.session.impl;

import com.dornemex.bos.qing.common.session.AbstractGlobalQingSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Global store in this JVM's memory, shared by all instances. Expired values are dropped when they
 * are read and, for the whole store, at most once a minute on a write.
 */
public class JVMGlobalQingSessionImpl extends AbstractGlobalQingSession {

	/**
	 * Milliseconds between whole-map sweeps, 60 000 ms here.
	 */
	private static final long PURGE_INTERVAL = 60 * 1000L;

	private static final Map<String, Entry> store = new HashMap<String, Entry>();

	/**
	 * Read and moved forward only inside the store lock, by purgeIfDue.
	 */
	private static long nextPurgeTime = System.currentTimeMillis() + PURGE_INTERVAL;

	private static class Entry {
		private String value;
		/**
		 * -1 means the entry never expires; any other value is an absolute time in milliseconds.
		 */
		private long expireTime = -1;

		private boolean isExpired(long now) {
			// An entry set with an expire of 0 is already expired at its own creation time,
			// because now >= expireTime holds.
			return expireTime != -1 && now >= expireTime;
		}
	}

	/**
	 * Callers must already hold the store lock, since this reads and may remove from the plain
	 * HashMap.
	 */
	private static Entry getAlive(String key, long now) {
		Entry entry = store.get(key);
		if (entry != null && entry.isExpired(now)) {
			store.remove(key);
			return null;
		}
		return entry;
	}

	private static void purgeIfDue(long now) {
		if (now < nextPurgeTime) {
			return;
		}
		// Moved forward before sweeping, so the next sweep comes a full interval later: a write at
		// 120 000 ms sets it to 180 000 ms.
		nextPurgeTime = now + PURGE_INTERVAL;
		Iterator<Entry> it = store.values().iterator();
		while (it.hasNext()) {
			if (it.next().isExpired(now)) {
				it.remove();
			}
		}
	}

	@Override
	public String get(String key) {
		synchronized (store) {
			Entry entry = getAlive(key, System.currentTimeMillis());
			return entry == null ? null : entry.value;
		}
	}

	@Override
	public void set(String key, String value) {
		synchronized (store) {
			long now = System.currentTimeMillis();
			purgeIfDue(now);
			// A fresh entry replaces any old one, so a plain set also drops an expiry set earlier.
			Entry entry = new Entry();
			entry.value = value;
			store.put(key, entry);
		}
	}

	@Override
	public void set(String key, String value, int expire, TimeUnit unit) {
		synchronized (store) {
			long now = System.currentTimeMillis();
			purgeIfDue(now);
			Entry entry = new Entry();
			entry.value = value;
			entry.expireTime = now + unit.toMillis(expire);
			store.put(key, entry);
		}
	}

	@Override
	public long incrBy(String key, int increment) {
		synchronized (store) {
			long now = System.currentTimeMillis();
			purgeIfDue(now);
			Entry entry = getAlive(key, now);
			if (entry == null) {
				entry = new Entry();
				// A new entry has no value, so counting starts at 0: incrBy(k, 5) on a missing key
				// stores "5" and returns 5.
				store.put(key, entry);
			}
			// An existing value that is not a long makes parseLong throw NumberFormatException,
			// and the entry keeps its old value and expiry.
			long result = (entry.value == null ? 0 : Long.parseLong(entry.value)) + increment;
			entry.value = String.valueOf(result);
			return result;
		}
	}

	@Override
	public void remove(String key) {
		synchronized (store) {
			store.remove(key);
		}
	}

	@Override
	public void expireAfter(String key, int expire, TimeUnit unit) {
		synchronized (store) {
			Entry entry = getAlive(key, System.currentTimeMillis());
			if (entry != null) {
				// Only a live entry gets a new expiry, counted from now; a missing or expired key
				// stays absent.
				entry.expireTime = System.currentTimeMillis() + unit.toMillis(expire);
			}
		}
	}
}
