/*
 * Supplies the distributed-task framework with a ZooKeeper provider and a message-queue transport.
 * A single Curator client, created and started on first use, is shared by every provider this
 * class returns. This server subscribes a TaskMessageReceiver to its own queue, and the
 * server-node listener keeps one MQTaskChannel per other server: opened at start-up and on join,
 * removed on leave. Queue names come from MQTaskChannel.getQueueName in both directions, so the
 * sender and the consumer agree on each server's queue.
 */
package kd.bos.mservice.qing.distribute;

import com.dornemex.bos.qing.common.distribute.resource.IServerNodeChangedListener;
import com.dornemex.bos.qing.common.distribute.task.DistributeTaskMgr;
import com.dornemex.bos.qing.common.distribute.zk.ZKEnviroment;
import com.dornemex.bos.qing.common.distribute.zk.ZKProvider;
import com.dornemex.bos.qing.common.strategy.framework.ITaskDistributeStrategy;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.SystemPropertyUtil;
import java.util.Set;

import kd.bos.mq.MessageQueue;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * Server membership goes through the ZooKeeper at qing.zk.url, under /qing. Tasks and responses
 * travel on the platform's message queue, one queue per server: this server consumes its own, and
 * a channel opens to each other server that is there or joins; a server that leaves has its
 * channel closed.
 */
public class CosmicTaskDistributeStrategyImpl implements ITaskDistributeStrategy {

	private static final String QING_ZK_ROOT = "/qing";

	/**
	 * One client per JVM, shared across all instances and created lazily by getZkClient.
	 */
	private static CuratorFramework zkClient;

	public String getId() {
		return ITaskDistributeStrategy.class.getName();
	}

	public ZKProvider getZkProvider() {
		return new ZKProvider() {
			public CuratorFramework getClient() {
				// Each call goes through the synchronized getter, so the first caller creates the
				// client.
				return getZkClient();
			}

			public ZKEnviroment getEnviroment() {
				return new ZKEnviroment() {
					public String getMutexLockPath() {
						// The mutex lock path is the /qing root itself.
						return QING_ZK_ROOT;
					}
				};
			}
		};
	}

	/**
	 * synchronized stops two threads from each creating and starting a client; the retry policy
	 * waits 1000 ms at first and retries at most 3 times.
	 */
	private static synchronized CuratorFramework getZkClient() {
		if (zkClient == null) {
			zkClient = CuratorFrameworkFactory.newClient(SystemPropertyUtil.getString("qing.zk.url"), new ExponentialBackoffRetry(1000, 3));
			zkClient.start();
		}
		return zkClient;
	}

	public void initLocalTaskQueueAndConsumer(String masterApp, String componentId) {
		// For example, app qing and node n1 give the queue qing.task.qing.n1, the same name that
		// channels on other servers publish to.
		MessageQueue.subscribe(MQTaskChannel.getQueueName(masterApp, componentId), new TaskMessageReceiver());
		LogUtil.info(DistributeTaskMgr.TASK_LOG_INFO_PREFIX + " task queue consumer started, app:" + masterApp + ",node:" + componentId);
	}

	private static void openChannel(String serverNode) {
		DistributeTaskMgr taskMgr = DistributeTaskMgr.getInstance();
		// Empty names, this server itself and servers that already have a channel are skipped, so
		// repeated join events leave one channel per server.
		if (serverNode.isEmpty() || serverNode.equals(taskMgr.getLocalIp()) || taskMgr.isTaskChannelExist(serverNode)) {
			return;
		}
		// The channel carries this server's app id, so it publishes to the target's queue under
		// the same app.
		taskMgr.regNewTaskChannel(serverNode, new MQTaskChannel(taskMgr.getAppId(), serverNode));
		LogUtil.info(DistributeTaskMgr.TASK_LOG_INFO_PREFIX + " task channel opened to server:" + serverNode);
	}

	public IServerNodeChangedListener getServerNodeListener() {
		return new IServerNodeChangedListener() {
			public void onServerInitialise(Set<String> otherServerNodes) {
				for (String serverNode : otherServerNodes) {
					openChannel(serverNode);
				}
			}

			public void onServerAdd(String serverIp) {
				openChannel(serverIp);
			}

			public void onServerRemove(String serverIp) {
				// Leaving servers have their channel removed and closed through the task manager.
				DistributeTaskMgr.getInstance().removeAndCloseChannel(serverIp);
			}
		};
	}
}
