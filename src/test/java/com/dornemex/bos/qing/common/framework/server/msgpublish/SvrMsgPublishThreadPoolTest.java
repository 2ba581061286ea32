/*
 * Checks SvrMsgPublishThreadPool with actions that sleep and then record their name in a shared
 * list. The first test requires that actions of one client publish in submission order even when
 * the earlier one is slower. The second submits a 31-second action, then an ignorable one and then
 * a normal one for the same client, and requires that only the slow and the normal action are ever
 * published, in that order.
 */
package com.dornemex.bos.qing.common.framework.server.msgpublish;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class SvrMsgPublishThreadPoolTest {

	/**
	 * Publish completion order shows up in the published list because publish appends only after
	 * its sleep.
	 */
	private static class RecordedAction extends MsgPublishAction {
		private final String name;
		private final boolean ignoreable;
		private final long publishMillis;
		private final List<String> published;

		RecordedAction(String clientId, String name, boolean ignoreable, long publishMillis, List<String> published) {
			super(clientId);
			this.name = name;
			this.ignoreable = ignoreable;
			this.publishMillis = publishMillis;
			this.published = published;
		}

		@Override
		public boolean isIgnoreable() {
			return ignoreable;
		}

		@Override
		public void publish() throws Exception {
			Thread.sleep(publishMillis);
			published.add(name);
		}
	}

	/**
	 * Returns once the list reaches the size or the time runs out, without failing; the assertion
	 * that follows reports a shortfall.
	 */
	private static void waitForSize(List<String> published, int size, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (published.size() < size && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
	}

	@Test
	void actionsOfOneClientArePublishedInOrder() throws Exception {
		// Copy-on-write list, because pool threads append while the test thread reads.
		List<String> published = new CopyOnWriteArrayList<String>();
		SvrMsgPublishThreadPool.submitPublish(new RecordedAction("client1", "first", false, 100, published));
		// "first" sleeps 100 ms and "second" not at all, so "second" would be recorded first if
		// one client's actions ran in parallel.
		SvrMsgPublishThreadPool.submitPublish(new RecordedAction("client1", "second", false, 0, published));
		waitForSize(published, 2, 10 * 1000L);
		assertEquals(Arrays.asList("first", "second"), published);
	}

	@Test
	void timedOutPublisherSendsAgainOnlyItsUnsentActionsThatAreNotIgnorable() throws Exception {
		List<String> published = new CopyOnWriteArrayList<String>();
		SvrMsgPublishThreadPool.submitPublish(new RecordedAction("client2", "slow", false, 31 * 1000L, published));
		SvrMsgPublishThreadPool.submitPublish(new RecordedAction("client2", "ignorable", true, 0, published));
		SvrMsgPublishThreadPool.submitPublish(new RecordedAction("client2", "kept", false, 0, published));
		// Waits up to 45 seconds for the two expected entries, then 500 ms more so that a late
		// third entry, the ignorable one, would still be caught by the assertion.
		waitForSize(published, 2, 45 * 1000L);
		Thread.sleep(500);
		assertEquals(Arrays.asList("slow", "kept"), published);
	}
}
