/*
 * Exercises the server request dispatcher with EchoService registered under one service type. A
 * synchronous call must return the service's encoded bytes, or an encoded error for an unknown
 * method. An asynchronous call returns the answer directly when it finishes at once; otherwise it
 * returns null and leaves the result for ClientCallManager polling, running a repeated call ID
 * only once. A user request session that has had to queue a task must still close once every task
 * has run. The static latches are one-shot, so each gate opens only once per test run.
 */
package com.dornemex.bos.qing.common.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.distribute.session.UserRequestSession;
import com.dornemex.bos.qing.common.distribute.session.UserSessionMgr;
import com.dornemex.bos.qing.common.framework.manage.ClientCallManager;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.model.QingServiceSynDispatcherModel;
import com.dornemex.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.dornemex.bos.qing.common.framework.server.AbstractQingServerRequestDispatcher;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.response.AbstractResponseWrap;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.util.ThreadPoolManage.QingThreadPoolName;

class DispatchTest {

	/**
	 * Service type key registered in regist and named by every dispatch model.
	 */
	private static final String SERVICE = "/test/dispatch.do";

	/**
	 * Holds slow() until the async test counts it down. The await times out after ten seconds, so
	 * slow returns "done" even if the latch never opens.
	 */
	static final CountDownLatch RELEASE = new CountDownLatch(1);
	/**
	 * Counts entries into slow(). The async test expects one, although call ID "2" is dispatched
	 * twice.
	 */
	static final AtomicInteger SLOW_RUNS = new AtomicInteger();
	/**
	 * Keeps every hold() call blocked, occupying session pool tokens until the session test
	 * releases them all at once.
	 */
	static final CountDownLatch HOLD = new CountDownLatch(1);

	public static class EchoService implements IQingContextable {
		private QingContext qingContext;

		public void setQingContext(QingContext qingContext) {
			this.qingContext = qingContext;
		}

		/**
		 * The "hi@u1" result the tests expect shows that the dispatcher sets the context from
		 * getContext before invoking the method.
		 */
		public byte[] echo(Map<String, String> params) {
			return ResponseUtil.output(new ResponseSuccessWrap(params.get("text") + "@" + qingContext.getUserId()));
		}

		public byte[] slow(Map<String, String> params) throws InterruptedException {
			SLOW_RUNS.incrementAndGet();
			RELEASE.await(10, TimeUnit.SECONDS);
			return ResponseUtil.output(new ResponseSuccessWrap("done"));
		}

		public byte[] hold(Map<String, String> params) throws InterruptedException {
			HOLD.await(10, TimeUnit.SECONDS);
			return ResponseUtil.output(new ResponseSuccessWrap("held"));
		}
	}

	/**
	 * Supplies a fixed context for user u1 and session s1 to every dispatch.
	 */
	static class TestDispatcher extends AbstractQingServerRequestDispatcher {
		@Override
		protected QingContext getContext() {
			QingContext context = new QingContext();
			context.setUserId("u1");
			context.setSessionID("s1");
			return context;
		}
	}

	private final TestDispatcher dispatcher = new TestDispatcher();

	/**
	 * Registered once before any test, since every model names SERVICE.
	 */
	@BeforeAll
	static void regist() {
		QingServiceFactory.regist(SERVICE, EchoService.class);
	}

	/**
	 * A single Map argument, which each service method takes.
	 */
	private static Object[] params() {
		return new Object[] { Collections.singletonMap("text", "hi") };
	}

	@Test
	void syncCallAnswersWithServiceBytesOrEncodedError() {
		QingServiceSynDispatcherModel model = new QingServiceSynDispatcherModel();
		model.setServiceType(SERVICE);
		model.setMethodName("echo");
		model.setParameters(params());
		AbstractResponseWrap answer = AbstractResponseWrap.decodeFromBytes(dispatcher.synDispatcher(model));
		assertEquals("hi@u1", ((ResponseSuccessWrap) answer).getData());

		// The same model with an unknown method must still return bytes, decoded as an error wrap
		// rather than thrown.
		model.setMethodName("noSuchMethod");
		assertTrue(AbstractResponseWrap.decodeFromBytes(dispatcher.synDispatcher(model)) instanceof ResponseErrorWrap);
	}

	/**
	 * Client ID "client1" with the call ID is the key that ClientCallManager.getCallResult polls.
	 */
	private QingServiceAsynDispatcherModel asynModel(String callID, String methodName) {
		QingServiceAsynDispatcherModel model = new QingServiceAsynDispatcherModel();
		model.setServiceType(SERVICE);
		model.setClientID("client1");
		model.setCallID(callID);
		model.setMethodName(methodName);
		model.setParameters(params());
		return model;
	}

	@Test
	void asyncCallAnswersOrLeavesResultForPollingAndDropsDuplicates() throws InterruptedException {
		ServerRemoteCallMessage message = new ServerRemoteCallMessage();
		// A call that finishes at once comes back as UTF-8 JSON of a ServerRemoteCallMessage.
		message.fromJson(new String(dispatcher.asynDispatcher(asynModel("1", "echo")), StandardCharsets.UTF_8));
		assertEquals("hi@u1", ((ResponseSuccessWrap) message.getData()).getData());

		assertNull(dispatcher.asynDispatcher(asynModel("2", "slow")));
		// Same call ID again while the first is blocked: it must return null, and SLOW_RUNS later
		// shows it did not run a second time.
		assertNull(dispatcher.asynDispatcher(asynModel("2", "slow")));
		assertNull(ClientCallManager.getCallResult("client1", "2"));
		RELEASE.countDown();
		ServerRemoteCallMessage polled = null;
		// Polls for at most 50 × 100 ms, five seconds, after the release.
		for (int i = 0; i < 50 && polled == null; i++) {
			Thread.sleep(100);
			polled = ClientCallManager.getCallResult("client1", "2");
		}
		assertNotNull(polled);
		assertEquals("done", ((ResponseSuccessWrap) polled.getData()).getData());
		assertEquals(1, SLOW_RUNS.get());
	}

	@Test
	void sessionClosesAfterATaskWokenFromItsQueueHasRun() throws Exception {
		QingContext context = new QingContext();
		context.setSessionID("s2");
		UserRequestSession session = new UserRequestSession("s2");
		// Number of tasks the session may run at once: the pool maximum times the usage percent,
		// rounded up. For example, a maximum of 20 at 50 percent gives 10.
		int tokens = (int) Math.ceil(QingThreadPoolName.QING_SHORT_TIME_TASK_HANDLER.getMaximumPoolSize()
				* UserSessionMgr.THREAD_POOL_DEFAULT_MAX_USAGE / 100.0);
		// i runs from 0 through tokens, so one task more than the limit is submitted and exactly
		// one must wait in the session's queue.
		for (int i = 0; i <= tokens; i++) {
			session.invokeTask(asynModel("hold" + i, "hold"), context, new EchoService(), false, true);
		}
		assertEquals(1, session.getBlockSize(QingThreadPoolName.QING_SHORT_TIME_TASK_HANDLER.name()));
		HOLD.countDown();
		// Waits up to five seconds for each call's result, including the one taken from the queue.
		for (int i = 0; i <= tokens; i++) {
			for (int wait = 0; wait < 50 && ClientCallManager.getCallResult("client1", "hold" + i) == null; wait++) {
				Thread.sleep(100);
			}
		}
		// Extra pause so the queued task's completion is recorded before the session is asked to
		// close.
		Thread.sleep(500);
		assertTrue(session.closeIfNotBusy());
	}
}
