package com.dornemex.bos.qing.common.lock;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Locks by name within this server: every lock made for one name guards the same section.
 */
public class LockFactory {

	private static final ConcurrentHashMap<String, ReentrantLock> locks = new ConcurrentHashMap<String, ReentrantLock>();

	public static ILock createLock(String name) {
		ReentrantLock lock = locks.get(name);
		if (lock == null) {
			ReentrantLock newLock = new ReentrantLock();
			lock = locks.putIfAbsent(name, newLock);
			if (lock == null) {
				lock = newLock;
			}
		}
		return new NamedLock(lock);
	}

	private static class NamedLock implements ILock {
		private final ReentrantLock lock;

		private NamedLock(ReentrantLock lock) {
			this.lock = lock;
		}

		@Override
		public void lock() throws InterruptedException {
			lock.lockInterruptibly();
		}

		@Override
		public boolean tryLock(long timeoutMs) throws InterruptedException {
			return lock.tryLock(timeoutMs, TimeUnit.MILLISECONDS);
		}

		/**
		 * Does nothing when this thread does not hold the lock.
		 */
		@Override
		public void unlock() {
			if (lock.isHeldByCurrentThread()) {
				lock.unlock();
			}
		}
	}
}
