/*
 * Keeps in-progress calls marked alive in ClientCallManager. Adding a context marks it at once,
 * and the first add schedules one shared task at a third of the alive timeout. Each run drops
 * contexts whose health check has stopped and marks the rest again.
 */
package com.dornemex.bos.qing.common.framework.server.task;

import com.dornemex.bos.qing.common.framework.manage.ClientCallManager;
import com.dornemex.bos.qing.common.thread.GlobalScheduledExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the calls whose health check still runs marked as working, a few times within the alive
 * timeout.
 */
public class InvokeHealthCheckTask implements Runnable {

	private static final List<ServerRequestInvokeContext> contexts = new ArrayList<ServerRequestInvokeContext>();

	/**
	 * Read and set only under the contexts lock, so only one task is ever scheduled.
	 */
	private static boolean isStarted = false;

	public static void addInvokeContext(ServerRequestInvokeContext context) {
		ClientCallManager.markCallAlive(context.getCheckerName(), context.getClientID(), context.getCallID());
		synchronized (contexts) {
			contexts.add(context);
			if (!isStarted) {
				// Example: an alive timeout of 30000 ms gives a 10000 ms period, so about three
				// marks fall within one timeout; max keeps the period at least 1 ms.
				long period = Math.max(1, ClientCallManager.CALL_ALIVE_TIMEOUT / 3);
				GlobalScheduledExecutor.scheduleAtFixRate(new InvokeHealthCheckTask(), period, period, TimeUnit.MILLISECONDS);
				isStarted = true;
			}
		}
	}

	@Override
	public void run() {
		// Marks are made after the lock is released, so adds are not held up while
		// ClientCallManager is called.
		List<ServerRequestInvokeContext> aliveContexts = new ArrayList<ServerRequestInvokeContext>();
		synchronized (contexts) {
			Iterator<ServerRequestInvokeContext> it = contexts.iterator();
			while (it.hasNext()) {
				ServerRequestInvokeContext context = it.next();
				if (context.isHealthCheckStopped()) {
					it.remove();
				} else {
					aliveContexts.add(context);
				}
			}
		}
		for (ServerRequestInvokeContext context : aliveContexts) {
			ClientCallManager.markCallAlive(context.getCheckerName(), context.getClientID(), context.getCallID());
		}
	}
}
