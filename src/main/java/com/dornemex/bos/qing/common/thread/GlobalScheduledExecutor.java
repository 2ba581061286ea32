/*
 * Runs delayed and fixed-rate tasks on one shared two-thread scheduled pool, whose daemon threads
 * do not keep the JVM alive. Every task is wrapped in LoggedRunnable, so an exception is logged
 * rather than reaching the executor.
 */
package com.dornemex.bos.qing.common.thread;

import com.dornemex.bos.qing.util.LogUtil;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The one scheduler of timed background work, on daemon threads.
 */
public class GlobalScheduledExecutor {

	/**
	 * Threads are named qing-scheduled-1, qing-scheduled-2 and so on, from a counter shared by the
	 * factory.
	 */
	private static final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(2, new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger();

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "qing-scheduled-" + count.incrementAndGet());
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void schedule(DelayedRunnable runnable) {
		// The delay is read once, when the task is scheduled, and taken as milliseconds.
		executor.schedule(new LoggedRunnable(runnable), runnable.getDelayTime(), TimeUnit.MILLISECONDS);
	}

	/**
	 * A run that throws is logged and the next runs still happen.
	 */
	public static void scheduleAtFixRate(Runnable runnable, long initialDelay, long period, TimeUnit unit) {
		executor.scheduleAtFixedRate(new LoggedRunnable(runnable), initialDelay, period, unit);
	}

	private static class LoggedRunnable implements Runnable {
		private final Runnable runnable;

		private LoggedRunnable(Runnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void run() {
			// Catching here matters for fixed-rate tasks, because a scheduled executor cancels the
			// later runs of a task whose run throws.
			try {
				runnable.run();
			} catch (Throwable e) {
				LogUtil.error("scheduled task " + runnable.getClass().getName() + " failed", e);
			}
		}
	}
}
