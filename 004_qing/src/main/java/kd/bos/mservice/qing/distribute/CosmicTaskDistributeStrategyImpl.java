package kd.bos.mservice.qing.distribute;

import com.dornemex.bos.qing.common.distribute.resource.IServerNodeChangedListener;
import com.dornemex.bos.qing.common.distribute.task.DistributeTaskMgr;
import com.dornemex.bos.qing.common.distribute.zk.ZKEnviroment;
import com.dornemex.bos.qing.common.distribute.zk.ZKProvider;
import com.dornemex.bos.qing.common.strategy.framework.ITaskDistributeStrategy;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.SystemPropertyUtil;
import java.util.Set;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;

/**
 * Server membership goes through the ZooKeeper at qing.zk.url, under /qing. This platform offers
 * no message queue between servers, so no local task queue is set up and no channel to another
 * server opens; a server that leaves has its channel closed.
 */
public class CosmicTaskDistributeStrategyImpl implements ITaskDistributeStrategy {

	private static final String QING_ZK_ROOT = "/qing";

	private static CuratorFramework zkClient;

	public String getId() {
		return ITaskDistributeStrategy.class.getName();
	}

	public ZKProvider getZkProvider() {
		return new ZKProvider() {
			public CuratorFramework getClient() {
				return getZkClient();
			}

			public ZKEnviroment getEnviroment() {
				return new ZKEnviroment() {
					public String getMutexLockPath() {
						return QING_ZK_ROOT;
					}
				};
			}
		};
	}

	private static synchronized CuratorFramework getZkClient() {
		if (zkClient == null) {
			zkClient = CuratorFrameworkFactory.newClient(SystemPropertyUtil.getString("qing.zk.url"), new ExponentialBackoffRetry(1000, 3));
			zkClient.start();
		}
		return zkClient;
	}

	public void initLocalTaskQueueAndConsumer(String masterApp, String componentId) {
		LogUtil.info(DistributeTaskMgr.TASK_LOG_INFO_PREFIX + " no task queue on this platform, app:" + masterApp + ",node:" + componentId);
	}

	public IServerNodeChangedListener getServerNodeListener() {
		return new IServerNodeChangedListener() {
			public void onServerInitialise(Set<String> otherServerNodes) {
			}

			public void onServerAdd(String serverIp) {
			}

			public void onServerRemove(String serverIp) {
				DistributeTaskMgr.getInstance().removeAndCloseChannel(serverIp);
			}
		};
	}
}
