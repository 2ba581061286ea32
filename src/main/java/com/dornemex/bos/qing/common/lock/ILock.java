package com.dornemex.bos.qing.common.lock;

public interface ILock {

	void lock() throws QingLockRequireException, InterruptedException;

	/**
	 * Waits up to the given milliseconds; false when the lock was not taken in time.
	 */
	boolean tryLock(long timeoutMs) throws QingLockRequireException, InterruptedException;

	void unlock();
}
