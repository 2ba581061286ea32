/*
 * Registers this host as a calculation server in ZooKeeper through Curator and watches the other
 * servers of the same app. start builds a persistent root path, adds an ephemeral child named by
 * the local IP, and then starts a TreeCache on the root. The cache's listener turns node and
 * connection events into calls on the registered IServerNodeChangedListener instances and keeps
 * isUsable in step with the connection. Listeners should be added before start, because events
 * delivered earlier are not replayed.
 */
package com.dornemex.bos.qing.common.distribute.resource;

import com.dornemex.bos.qing.common.distribute.zk.ZKEnviroment;
import com.dornemex.bos.qing.common.distribute.zk.ZKProvider;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.framework.ITaskDistributeStrategy;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.NetUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.curator.framework.recipes.cache.TreeCacheEvent;
import org.apache.curator.framework.recipes.cache.TreeCacheListener;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.KeeperException;
import org.apache.zookeeper.ZooDefs;

public class ClusterCalcServerMonitor {
    private static final String SERVER_ROOT_NODE_NAME = "calcServer";

    private ZKProvider zkProvider;
    private TreeCache serverNodeCache;
    private String serverRootNode;

    private String localIp;

    /**
     * Set to false on connection loss and to true on reconnection and on the cache's first full
     * load.
     */
    private AtomicBoolean isUsable = new AtomicBoolean(false);//zookeeper是否可用

    private List<IServerNodeChangedListener> serverNodeListeners = new ArrayList<IServerNodeChangedListener>(5);

    public void addServerNodeListener(IServerNodeChangedListener nodeListener) {
        this.serverNodeListeners.add(nodeListener);
    }


    /**
     * Returns false when no task-distribute strategy is registered or when a ZooKeeper step fails.
     * Returning true only means the cache has started; the initial server list arrives later
     * through the INITIALIZED event.
     */
    public boolean start(String appId) {
        ITaskDistributeStrategy taskStrategy = CustomStrategyRegistrar.getStrategy(ITaskDistributeStrategy.class);
        if (null == taskStrategy) {
            return false;
        }
        zkProvider = taskStrategy.getZkProvider();
        CuratorFramework zkClient = zkProvider.getClient();
        ZKEnviroment zkEnviroment = zkProvider.getEnviroment();
        String qingRootPath = zkEnviroment.getMutexLockPath();
        // For example, a mutex lock path "/qing" and app id "app1" give the root
        // "/qing/calcServer/app1".
        serverRootNode = new StringBuilder().append(qingRootPath).append("/").append(SERVER_ROOT_NODE_NAME).append("/")
                .append(appId).toString();
        try {
            // The node is persistent and its missing ancestors are created, so the root outlives
            // every session. NodeExistsException only means another server created it first.
            zkClient.create().creatingParentsIfNeeded().withMode(CreateMode.PERSISTENT).withACL(ZooDefs.Ids.OPEN_ACL_UNSAFE)
                    .forPath(serverRootNode, null);
        } catch (Exception e) {
            if (!(e instanceof KeeperException.NodeExistsException)) {//节点已存在则忽略
                LogUtil.error("QingDistributeTask--create qing calc server base node error", e);
                return false;
            }
        }

        localIp = NetUtil.getLocalHostIp();
        String myNode = serverRootNode + "/" + localIp;
        try {
            // A node left by this host's previous session would be deleted when that session
            // expires, so it is replaced by one of this session.
            zkClient.delete().quietly().forPath(myNode);
            // An ephemeral node vanishes when this client's session ends, so the other servers'
            // caches report NODE_REMOVED for this IP.
            zkClient.create().withMode(CreateMode.EPHEMERAL).withACL(ZooDefs.Ids.OPEN_ACL_UNSAFE).forPath(myNode, null);
        } catch (Exception e) {
            if (!(e instanceof KeeperException.NodeExistsException)) {//节点已存在则忽略
                LogUtil.error("QingDistributeTask--create qing calc server ip node error", e);
                return false;
            }
        }
        // TreeCache watches the root and all its descendants, so the root itself also raises
        // events; getIpFromNodePath maps those to an empty IP.
        serverNodeCache = new TreeCache(zkClient, serverRootNode);
        serverNodeCache.getListenable().addListener(new ServerNodeChangeListener());
        try {
            serverNodeCache.start();
        } catch (Exception e) {
            LogUtil.error("QingDistributeTask--start watch server base node error", e);
            return false;
        }
        return true;
    }

    private class ServerNodeChangeListener implements TreeCacheListener {
        @Override
        public void childEvent(CuratorFramework curatorFramework, TreeCacheEvent treeCacheEvent) throws Exception {
            TreeCacheEvent.Type type = treeCacheEvent.getType();
            switch (type) {
                case NODE_ADDED:
                    // During the initial load Curator also reports nodes that already exist as
                    // added, this host's own node included, so listeners can receive the local IP
                    // or "" for the root.
                    String newAddServerIp = getIpFromNodePath(treeCacheEvent.getData());
                    LogUtil.info("QingDistributeTask--qing calc server added,ip=" + newAddServerIp);
                    notifyServerAdd(newAddServerIp);
                    break;
                case NODE_REMOVED:
                    String removedIp = getIpFromNodePath(treeCacheEvent.getData());
                    LogUtil.info("QingDistributeTask--qing calc server removed,ip=" + removedIp);
                    notifyServerRemove(removedIp);
                    break;
                case CONNECTION_LOST:
                    LogUtil.info("QingDistributeTask-- qing zk client connection lost");
                    isUsable.set(false);
                    break;
                case CONNECTION_RECONNECTED:
                    LogUtil.info("QingDistributeTask-- qing zk client reconnect succeed");
                    isUsable.set(true);
                    // A new session after expiry no longer has this host's ephemeral node.
                    String myNode = serverRootNode + "/" + localIp;
                    // The node is recreated only when it is absent, because a reconnect within the
                    // same session still has it.
                    if (null == curatorFramework.checkExists().forPath(myNode)) {
                        curatorFramework.create().withMode(CreateMode.EPHEMERAL).withACL(ZooDefs.Ids.OPEN_ACL_UNSAFE).forPath(myNode, null);
                    }
                    break;
                case INITIALIZED:
                    //已初始化完成
                    isUsable.set(true);
                    // INITIALIZED comes once, after the first full load; the snapshot it passes
                    // leaves out the root and the local IP.
                    notifyInitialise(readOtherServerIps());
                    break;
                default:
                    break;
            }
        }
    }

    private String getIpFromNodePath(ChildData data) {
        String nodePath = data.getPath();
        if (nodePath.endsWith(serverRootNode)) {
            return "";
        }
        int lastPathSeperatorIndex = nodePath.lastIndexOf("/");
        if (lastPathSeperatorIndex > -1 && lastPathSeperatorIndex < nodePath.length() - 1) {
            return nodePath.substring(lastPathSeperatorIndex + 1);
        }
        return "";
    }

    private Set<String> readOtherServerIps() {
        // getCurrentChildren returns null when the root is not in the cache; the code then hands
        // listeners an empty set.
        Map<String, ChildData> childDataMap = serverNodeCache.getCurrentChildren(serverRootNode);
        Set<String> serverIps = new HashSet<String>(null == childDataMap ? 0 : childDataMap.size());
        if (null != childDataMap) {
            for (ChildData childData : childDataMap.values()) {
                String ip = getIpFromNodePath(childData);
                if (!ip.isEmpty() && !ip.equals(localIp)) {
                    serverIps.add(ip);
                }
            }
        }
        return serverIps;
    }

    /**
     * Listeners run in registration order on the cache's event thread. An exception from one
     * listener skips the rest and propagates out of childEvent.
     */
    private void notifyServerRemove(String removeIp) {
        for (IServerNodeChangedListener listener : serverNodeListeners) {
            listener.onServerRemove(removeIp);
        }
    }

    private void notifyServerAdd(String serverIp) {
        for (IServerNodeChangedListener listener : serverNodeListeners) {
            listener.onServerAdd(serverIp);
        }
    }

    private void notifyInitialise(Set<String> otherServerIps) {
        for (IServerNodeChangedListener listener : serverNodeListeners) {
            listener.onServerInitialise(otherServerIps);
        }
    }
}
