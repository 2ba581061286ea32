/*
 * Keeps one executor per QingThreadPoolName in a shared map and creates it under the map's lock on
 * first submit. Each pool has a fixed size taken from its enum constant, an unbounded queue and
 * daemon threads, and even its core threads expire after 60 idle seconds. excuteThreadWithContext
 * wraps the task so that restor runs on the pool thread before the task does.
 */
package com.dornemex.bos.qing.util;

import com.dornemex.bos.qing.common.context.QingContext;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The named thread pools, started on first use. Each keeps up to its maximum of threads and queues
 * the rest.
 */
public class ThreadPoolManage {

	public enum QingThreadPoolName {
		/**
		 * Thread counts per pool: 20, 40, 20 and 5.
		 */
		QING_LONG_TIME_TASK_HANDLER(20), QING_SHORT_TIME_TASK_HANDLER(40), QING_RPT_EXEC_TASK_HANDLER(20), QING_RUN_IN_BACKGROUND_HANDLER(5);

		private final int maximumPoolSize;

		QingThreadPoolName(int maximumPoolSize) {
			this.maximumPoolSize = maximumPoolSize;
		}

		public int getMaximumPoolSize() {
			return maximumPoolSize;
		}
	}

	private static final Map<QingThreadPoolName, ThreadPoolExecutor> pools = new EnumMap<QingThreadPoolName, ThreadPoolExecutor>(
			QingThreadPoolName.class);

	private static ThreadPoolExecutor getOrCreatePool(final QingThreadPoolName name) {
		// The lock makes lookup and creation a single step, so callers racing on first use share
		// one executor.
		synchronized (pools) {
			ThreadPoolExecutor executor = pools.get(name);
			if (executor == null) {
				int size = name.getMaximumPoolSize();
				// Core size equals maximum size because, with an unbounded queue, no thread beyond
				// the core size is ever started.
				executor = new ThreadPoolExecutor(size, size, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
						new ThreadFactory() {
							private final AtomicInteger count = new AtomicInteger();

							@Override
							public Thread newThread(Runnable r) {
								// Threads are named after the pool with a counter kept per pool,
								// for example QING_RUN_IN_BACKGROUND_HANDLER-1.
								Thread thread = new Thread(r, name.name() + "-" + count.incrementAndGet());
								thread.setDaemon(true);
								return thread;
							}
						});
				executor.allowCoreThreadTimeOut(true);
				pools.put(name, executor);
			}
			return executor;
		}
	}

	/**
	 * Returns null until something has been submitted to that pool; this method never creates one.
	 */
	public static ThreadPoolExecutor getExistingPool(QingThreadPoolName name) {
		synchronized (pools) {
			return pools.get(name);
		}
	}

	/**
	 * Runs the task on the pool with the caller's context bound to the pool thread.
	 */
	public static <T> Future<T> excuteThreadWithContext(QingThreadPoolName name, final Callable<T> task,
			final QingContext qingContext) {
		return getOrCreatePool(name).submit(new Callable<T>() {
			@Override
			public T call() throws Exception {
				if (qingContext != null) {
					qingContext.restor();
				}
				return task.call();
			}
		});
	}

	public static Future<?> submit(QingThreadPoolName name, Runnable task) {
		return getOrCreatePool(name).submit(task);
	}
}
