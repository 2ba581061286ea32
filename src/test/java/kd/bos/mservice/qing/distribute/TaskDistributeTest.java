/*
 * Runs a two-server distribution scenario end to end, and separately checks the task recorder. The
 * main test starts an in-process ZooKeeper, server A in this JVM and server B as a child JVM. It
 * holds one call on A, sends a second call, polls that call's result on A, and matches begin,
 * finish and receive log lines on both sides by one task id. It then drops B's channel and
 * resources, checks a restarted-node marker, and expires A's ZooKeeper session to see A's node
 * come back. The recorder test reads a private map by reflection.
 */
package kd.bos.mservice.qing.distribute;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.apache.curator.test.TestingServer;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.distribute.resource.ClusterCalcServerMonitor;
import com.dornemex.bos.qing.common.distribute.resource.ServerResourceMgr;
import com.dornemex.bos.qing.common.distribute.task.DistributeTaskMgr;
import com.dornemex.bos.qing.common.distribute.task.RemoteSubmitState;
import com.dornemex.bos.qing.common.distribute.task.RemoteTaskRecorder;
import com.dornemex.bos.qing.common.distribute.task.TaskEvent;
import com.dornemex.bos.qing.common.distribute.task.TaskResponse;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.common.framework.web.dependency.QingWebRequestDispatcher;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.framework.ITaskDistributeStrategy;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;
import com.dornemex.bos.qing.test.TestHost;
import com.dornemex.bos.qing.util.ThreadPoolManage.QingThreadPoolName;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.context.RequestContext;
import kd.bos.mservice.extreport.ManageCalls;
import kd.bos.mvc.HostServer;

/**
 * Server A (this JVM) and server B (a host process) share one ZooKeeper and one repository
 * database; a call that A's session has no token for runs on B, and its result is polled on A.
 */
class TaskDistributeTest {

	/**
	 * Path HoldService is registered under; the first asynchronous call goes here and blocks.
	 */
	private static final String HOLD_SERVICE = "/test/distribute/hold.do";

	/**
	 * Shared by the test thread and HoldService. Counting it down in finally lets the held call
	 * return before servers stop.
	 */
	static final CountDownLatch RELEASE = new CountDownLatch(1);

	public static class HoldService {
		/**
		 * Keeps a thread busy until RELEASE opens or 90 seconds pass, then answers with a success
		 * wrapper.
		 */
		public byte[] hold(Map<String, String> params) throws InterruptedException {
			RELEASE.await(90, TimeUnit.SECONDS);
			return ResponseUtil.output(new ResponseSuccessWrap("held"));
		}
	}

	/**
	 * Binding port 0 lets the OS pick a free port; the socket is closed at once and only the
	 * number is kept.
	 */
	private static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Checks the condition every 200 ms and fails through assertTrue once 90 seconds have passed;
	 * an exception from the condition propagates at once.
	 */
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 90 * 1000L;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			Thread.sleep(200);
		}
	}

	/**
	 * A successful TCP connect counts as listening; any failure, such as connection refused, gives
	 * false.
	 */
	private static boolean isListening(int port) {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	void taskServerACannotTakeRunsOnServerBAndItsResultIsPolledOnA() throws Exception {
		List<String> logOfA = new CopyOnWriteArrayList<String>();
		// Collects the rendered messages of the qing logger in this JVM, that is server A. A
		// copy-on-write list lets other threads append while the test iterates.
		Logger.getLogger("qing").addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				logOfA.add(event.getRenderedMessage());
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		});
		int portA = freePort();
		int portB = freePort();
		String nodeB = "127.0.0.1:" + portB;
		// B's merged stdout and stderr go to this file, so its log lines can be searched
		// afterwards.
		File outputOfB = File.createTempFile("qing-host-b", ".log");
		outputOfB.deleteOnExit();
		try (TestingServer zk = new TestingServer()) {
			// These properties take effect for A, which starts right after them. The thread-pool
			// maxusage of 1 is set only here and is not passed to B.
			System.setProperty("qing.distribute.task.enable", "true");
			System.setProperty("qing.zk.url", zk.getConnectString());
			System.setProperty("qing.threadpool.default.maxusage", "1");
			System.setProperty("qing.host.port", String.valueOf(portA));
			System.setProperty("qing.server.node", "127.0.0.1:" + portA);
			Server serverA = HostServer.start();
			// B is a separate JVM on the same class path, with its own port, node name and
			// temporary storage root, but the same ZooKeeper and database URL; it runs
			// HostServer's main.
			Process serverB = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
					System.getProperty("java.class.path"), "-Dqing.distribute.task.enable=true", "-Dqing.zk.url=" + zk.getConnectString(),
					"-Dqing.host.port=" + portB, "-Dqing.server.node=" + nodeB,
					"-Dqing.storage.root=" + Files.createTempDirectory("qing-host-b"),
					"-Dqing.db.url=" + System.getProperty("qing.db.url", "jdbc:postgresql://localhost:5432/test"), "kd.bos.mvc.HostServer")
					.redirectErrorStream(true).redirectOutput(outputOfB).start();
			try {
				// First waits for B's port, then until A's resource manager names B as the best
				// server for short tasks, so the dispatch below has a target.
				waitFor("server B", () -> isListening(portB));
				waitFor("B's resources on A", () -> nodeB.equals(ServerResourceMgr.getInstance()
						.getBestResourceServer(QingThreadPoolName.QING_SHORT_TIME_TASK_HANDLER)));

				QingServiceFactory.regist(HOLD_SERVICE, HoldService.class);
				// The new user id also serves as the global session id and later as the polling
				// clientID, so all calls share one session.
				String user = ManageCalls.newUser();
				RequestContext.get().setUserId(user);
				RequestContext.get().setGlobalSessionId(user);
				Object[] noParams = new Object[] { new HashMap<String, String>() };
				// Call 1 blocks in HoldService; call 2, loadExtReportGroups, is the one expected
				// to run on B.
				QingWebRequestDispatcher.asynDispatcher(null, "qing_rpt", HOLD_SERVICE, user, "1", "hold", noParams);
				QingWebRequestDispatcher.asynDispatcher(null, "qing_rpt", "/qing_rpt/manage.do", user, "2", "loadExtReportGroups", noParams);

				String[] polled = new String[1];
				// The poll is expected to return an empty body until call 2's result arrives.
				// Checked exceptions are wrapped so they end waitFor.
				waitFor("the result polled on A", () -> {
					try {
						polled[0] = TestHost.get("http://localhost:" + portA + "/qingshared/polling.do?clientID=" + user + "&callID=2");
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
					return !polled[0].isEmpty();
				});
				// The result is nested twice: the polling reply's data holds the service reply,
				// whose own data holds the group list.
				JsonObject group = JsonParser.parseString(polled[0]).getAsJsonObject().getAsJsonObject("data").getAsJsonObject("data")
						.getAsJsonArray("extreportGroupList").get(0).getAsJsonObject();
				assertEquals("默认分类", group.get("extReportGroupName").getAsString());
				// The group id read through B must equal the one A's own call returns, so both
				// servers read the same repository database.
				assertEquals(group.get("extReportGroupID").getAsString(), ManageCalls.call(user, "loadExtReportGroups")
						.getAsJsonObject("data").getAsJsonArray("extreportGroupList").get(0).getAsJsonObject().get("extReportGroupID").getAsString());

				// The node is quoted so its dots and colon match literally. Since every match
				// overwrites taskId, the id from the last begin message is kept.
				Pattern begun = Pattern.compile("remote server begin execute task,taskId=(\\S+),remote server=" + Pattern.quote(nodeB) + ",");
				String[] taskId = new String[1];
				waitFor("B's begin and finish responses on A", () -> {
					for (String message : logOfA) {
						Matcher matcher = begun.matcher(message);
						if (matcher.find()) {
							taskId[0] = matcher.group(1);
						}
					}
					// Ends only when A has logged a finish message for that same id, pairing one
					// begin with one finish.
					return taskId[0] != null && logOfA.contains("QingDistributeTask--remote task finished in server:" + nodeB + ", taskId=" + taskId[0]);
				});
				String logOfB = new String(Files.readAllBytes(outputOfB.toPath()), StandardCharsets.UTF_8);
				// B's output must show it received that task from A's node. The whole log is the
				// failure message.
				assertTrue(logOfB.contains("remote task received,taskId=" + taskId[0] + ",source server=127.0.0.1:" + portA), logOfB);

				// Once B's channel is removed, a new remote submission is expected to fail with
				// ERR_NO_AVAILABLE_CHANNEL.
				DistributeTaskMgr.getInstance().removeAndCloseChannel(nodeB);
				QingContext context = new QingContext();
				context.setSessionID(user);
				assertEquals(RemoteSubmitState.ERR_NO_AVAILABLE_CHANNEL, DistributeTaskMgr.getInstance().remoteExecuteTask(context,
						new QingServiceAsynDispatcherModel(), QingThreadPoolName.QING_SHORT_TIME_TASK_HANDLER));

				// After onServerRemove, the private updateOtherServerResource is called by
				// reflection with B's node; only then is no best server expected for short tasks.
				ServerResourceMgr.getInstance().onServerRemove(nodeB);
				Method updateOtherServerResource = ServerResourceMgr.class.getDeclaredMethod("updateOtherServerResource", Set.class);
				updateOtherServerResource.setAccessible(true);
				updateOtherServerResource.invoke(ServerResourceMgr.getInstance(), Collections.singleton(nodeB));
				assertNull(ServerResourceMgr.getInstance().getBestResourceServer(QingThreadPoolName.QING_SHORT_TIME_TASK_HANDLER));

				// A's own client, taken from the registered distribution strategy, so the checks
				// below use A's session.
				CuratorFramework zkClientOfA = CustomStrategyRegistrar.getStrategy(ITaskDistributeStrategy.class).getZkProvider().getClient();
				String restartedNode = "/qing/calcServer/restarted/127.0.0.1:" + portA;
				// A separate session creates an ephemeral restarted node for A's address, and the
				// monitor is started while that session is still open.
				try (CuratorFramework previousSession = CuratorFrameworkFactory.newClient(zk.getConnectString(), new RetryOneTime(100))) {
					previousSession.start();
					previousSession.create().creatingParentsIfNeeded().withMode(CreateMode.EPHEMERAL).forPath(restartedNode);
					assertTrue(new ClusterCalcServerMonitor().start("restarted"));
				}
				// Closing that session removes its ephemeral nodes, so a node still present here
				// must be held by another live session.
				assertNotNull(zkClientOfA.checkExists().forPath(restartedNode));

				ZooKeeper sessionOfA = zkClientOfA.getZookeeperClient().getZooKeeper();
				CountDownLatch connected = new CountDownLatch(1);
				// A second connection opened with A's session id and password, then closed, ends
				// that session on the server and forces A's client to see it expire.
				ZooKeeper sameSession = new ZooKeeper(zk.getConnectString(), 10000, event -> {
					if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
						connected.countDown();
					}
				}, sessionOfA.getSessionId(), sessionOfA.getSessionPasswd());
				assertTrue(connected.await(30, TimeUnit.SECONDS));
				sameSession.close();
				// A is expected to notice the expiry and re-create its node under
				// /qing/calcServer/qing.
				waitFor("A's node after its session expired", () -> {
					try {
						return zkClientOfA.checkExists().forPath("/qing/calcServer/qing/127.0.0.1:" + portA) != null;
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				});
			} finally {
				// Runs even after a failed assertion: it frees the held call, kills B and waits up
				// to 30 s, then stops A. The ZooKeeper server closes last, through
				// try-with-resources.
				RELEASE.countDown();
				serverB.destroyForcibly().waitFor(30, TimeUnit.SECONDS);
				serverA.stop();
			}
		}
	}

	@Test
	void recorderKeepsNoPublishTimeForATaskThatBeganAndFinished() throws Exception {
		// One task is published on recorder s1, begun with a response naming the short-task pool
		// and an empty waiting map, then finished.
		RemoteTaskRecorder recorder = new RemoteTaskRecorder("s1");
		TaskEvent taskEvent = new TaskEvent();
		taskEvent.setTaskId("t1");
		recorder.recordNewPublishedTask(taskEvent);
		TaskResponse response = new TaskResponse();
		response.setThreadPoolName(QingThreadPoolName.QING_SHORT_TIME_TASK_HANDLER.name());
		response.setThreadWaitingTaskInSession(new HashMap<String, Integer>());
		recorder.updateBeginningTask("t1", response);
		recorder.updateFinishedTask("t1");
		// After the task finishes, no publish time is expected for t1. The private map is read by
		// reflection.
		Field taskPublishTimeMap = RemoteTaskRecorder.class.getDeclaredField("taskPublishTimeMap");
		taskPublishTimeMap.setAccessible(true);
		assertTrue(((Map<?, ?>) taskPublishTimeMap.get(recorder)).isEmpty());
	}
}
