/*
 * Singleton that tracks the thread-pool load of every calculation server and picks a remote server
 * with spare capacity. After start, a fixed-rate job publishes the local pools' status as JSON in
 * global session storage under a per-IP key. It then reads each known other server's key, merges
 * the result into that server's CalcServerResource and notifies the update listeners. The set of
 * other servers comes from the IServerNodeChangedListener callbacks, and a removal also drops that
 * server's stored resources. The map, the IP set and the listener list each use their own lock.
 */
package com.dornemex.bos.qing.common.distribute.resource;

import com.google.gson.internal.LinkedTreeMap;
import com.dornemex.bos.qing.common.distribute.session.UserSessionMgr;
import com.dornemex.bos.qing.common.distribute.task.DistributeTaskMgr;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.thread.GlobalScheduledExecutor;
import com.dornemex.bos.qing.common.thread.ThreadPoolMonitor;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.NetUtil;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 计算服务器资源管理器，目前仅考虑线程资源
 */
public class ServerResourceMgr implements IServerNodeChangedListener {
    private static final String THREAD_RESOURCE_KEY_PREFIX = "Qing.CalcServer.ThreadPoolResource-";
    private static final ServerResourceMgr instance = new ServerResourceMgr();

    /**
     * Only these pools are published and read by other servers.
     */
    private static ThreadPoolManage.QingThreadPoolName[] THREAD_POOL_NAMES = new ThreadPoolManage.QingThreadPoolName[]{
            ThreadPoolManage.QingThreadPoolName.QING_LONG_TIME_TASK_HANDLER,
            ThreadPoolManage.QingThreadPoolName.QING_SHORT_TIME_TASK_HANDLER};

    /**
     * Also holds the local server's entry, written on every upload; selection skips it by IP.
     */
    private Map<String, CalcServerResource> serverResourceMap = new HashMap<String, CalcServerResource>(5);//计算服务器资源map

    private String localIp;

    private Set<String> otherServerNodeIps = new HashSet<String>(5);//其他计算服务器ip列表

    private List<ICalcServerResourceUpdateListener> resourceChangeListeners = new LinkedList <ICalcServerResourceUpdateListener>();

    private ServerResourceMgr(){
        localIp = NetUtil.getLocalHostIp();
    }

    public static ServerResourceMgr getInstance(){
        return instance;
    }

    public void start(){
        // The first run comes after 10000 ms, then one run every 3000 ms.
        GlobalScheduledExecutor.scheduleAtFixRate(new ServerThreadResourceUpdater(), 10000L, 3000L, TimeUnit.MILLISECONDS);
    }

    /**
     * 获取或创建一台服务器的资源情况
     */
    public CalcServerResource getOrCreateServerResource(String serverIp){
        // Lookup and insert run under one lock, so concurrent callers for the same IP share a
        // single instance.
        synchronized (serverResourceMap){
            CalcServerResource serverResource = serverResourceMap.get(serverIp);
            if(null == serverResource){
                serverResource = new CalcServerResource(serverIp);
                serverResourceMap.put(serverIp, serverResource);
            }
            return serverResource;
        }
    }

    public void regResourceChangeListener(ICalcServerResourceUpdateListener changeListener){
        synchronized (resourceChangeListeners){
            resourceChangeListeners.add(changeListener);
        }
    }

    public void removeResourceChangeListener(ICalcServerResourceUpdateListener changeListener){
        synchronized (resourceChangeListeners){
            resourceChangeListeners.remove(changeListener);
        }
    }

    /**
     * Returns the IP of a remote server running the fewest threads in the given pool, or null when
     * none qualifies. The first server found with running < max becomes the candidate; later
     * servers replace it only when running is strictly lower. Example: A 8/8 is skipped, B 5/10 is
     * taken, and C 3/10 replaces it, giving C. Iteration order of the HashSet decides ties.
     */
    public String getBestResourceServer(ThreadPoolManage.QingThreadPoolName qingThreadPoolName) {
        Set<CalcServerResource> otherServerResourceSet = new HashSet<CalcServerResource>();
        // Values are copied under the lock so the scan below runs without blocking updates.
        synchronized (serverResourceMap){
            otherServerResourceSet.addAll(serverResourceMap.values());
        }

        //选择运行线程数最少的服务器
        String ip = null;
        ThreadResourceStatus pre = null;
        for (CalcServerResource calcServerResource : otherServerResourceSet) {
            String serverIp = calcServerResource.getServerIp();
            if (serverIp.equals(localIp)) {
                continue;//排除本机
            }
            ThreadResourceStatus current = calcServerResource.getThreadResourceStatus(qingThreadPoolName.name());
            // A server that has not yet reported this pool is passed over.
            if(null == current){
                continue;
            }
            if(null == pre){
                if(current.getCurrentRunningSize() < current.getMaxSize()) {//计算资源还有余量
                    pre = current;
                    ip = calcServerResource.getServerIp();
                }
                continue;
            }
            if(current.getCurrentRunningSize() < pre.getCurrentRunningSize()){
                ip = calcServerResource.getServerIp();
                pre = current;
            }
        }
        return ip;
    }

    @Override
    public void onServerInitialise(Set<String> otherServerNodes) {
        // The initial snapshot replaces the whole set.
        synchronized (otherServerNodeIps){
            otherServerNodeIps.clear();
            otherServerNodeIps.addAll(otherServerNodes);
        }
    }

    @Override
    public void onServerAdd(String serverIp) {
        // Ignores the empty IP that the monitor reports for the root node.
        if(null == serverIp || serverIp.isEmpty()){
            return;
        }
        synchronized (otherServerNodeIps){
            otherServerNodeIps.add(serverIp);
        }
    }

    @Override
    public void onServerRemove(String serverIp) {
        // Removing the cached resource as well keeps getBestResourceServer from choosing a server
        // that has gone away.
        if(null == serverIp){
            return;
        }
        synchronized (otherServerNodeIps){
            otherServerNodeIps.remove(serverIp);
        }

        synchronized (serverResourceMap){
            serverResourceMap.remove(serverIp);
        }
    }

    /**
     * The pool name must be a QingThreadPoolName constant, otherwise valueOf throws
     * IllegalArgumentException. The max size is taken from the local pool definition, and no
     * session block sizes are set.
     */
    public void updateServerResource(String serverIp, String threadPoolName, int currentRunningSize){
        CalcServerResource serverResource = getOrCreateServerResource(serverIp);
        ThreadPoolManage.QingThreadPoolName threadPool = ThreadPoolManage.QingThreadPoolName.valueOf(threadPoolName);
        ThreadResourceStatus threadResourceStatus = new ThreadResourceStatus();
        threadResourceStatus.setCurrentRunningSize(currentRunningSize);
        threadResourceStatus.setMaxSize(threadPool.getMaximumPoolSize());
        threadResourceStatus.setThreadPoolName(threadPoolName);

        serverResource.addThreadResourceStatus(threadResourceStatus);
    }

    private class ServerThreadResourceUpdater implements Runnable{
        @Override
        public void run() {
            // The IP set is copied so the storage reads below do not hold its lock.
            Set<String> otherServerIps = new HashSet<String>();
            synchronized (otherServerNodeIps){
                otherServerIps.addAll(otherServerNodeIps);
            }
            // The local status is uploaded first, so this host's key is refreshed even when
            // reading other servers fails.
            uploadLocalThreadResources();//上传最新资源情况
            updateOtherServerResource(otherServerIps);//更新其他服务器资源情况
        }
    }

    private void updateOtherServerResource(Set<String> otherIps) {
        for(String ip : otherIps){
            String key = THREAD_RESOURCE_KEY_PREFIX + ip;
            String value = QingSessionUtil.getGlobalQingSessionImpl().get(key);
            // Null means that server has not published yet; it gets no entry this round.
            if(null == value){
                continue;
            }
            CalcServerResource serverResource;
            // A server removed since the ip set was copied gets no entry again.
            synchronized (otherServerNodeIps){
                // This holds the IP-set lock and then takes the map lock inside
                // getOrCreateServerResource; no code here takes these two locks in the opposite
                // order.
                if(!otherServerNodeIps.contains(ip)){
                    continue;
                }
                serverResource = getOrCreateServerResource(ip);
            }
            //解析数据
            List<LinkedTreeMap> threadResources = JsonUtil.decodeFromString(value, List.class);
            // Each listed pool overwrites its previous status, and pools absent from the list keep
            // their old one.
            for (LinkedTreeMap mapData : threadResources) {
                serverResource.fromMap(mapData);
            }

            notifyResourceChanged(serverResource);
        }
    }

    private void notifyResourceChanged(CalcServerResource serverResource) {
        // When dispatching is off, the new data is still stored but no listener hears of it.
        if(!DistributeTaskMgr.getInstance().canDispatch()) {
            return;
        }
        try {
            List<ICalcServerResourceUpdateListener> copys = new ArrayList<ICalcServerResourceUpdateListener>();
            synchronized (resourceChangeListeners){
                Iterator<ICalcServerResourceUpdateListener> it = resourceChangeListeners.iterator();
                while(it.hasNext()){
                    ICalcServerResourceUpdateListener listener = it.next();
                    // A listener flagged for removal is taken off the list but still gets this one
                    // last update, because it is copied after removal.
                    if (listener.isNeedRemove()) {
                        it.remove();
                    }
                    copys.add(listener);
                }
            }

            // Callbacks run outside the lock so that listeners can register or unregister. An
            // exception skips the remaining listeners for this server and is only logged.
            for(ICalcServerResourceUpdateListener listener : copys){
                listener.onUpdate(serverResource);
            }
        } catch (Exception e) {
            LogUtil.error("resource listener handle error", e);
        }
    }

    /**
     * 提交当前服务器线程资源情况
     */
    private void uploadLocalThreadResources() {
        CalcServerResource localServerResource = getOrCreateServerResource(localIp);

        List<ThreadResourceStatus> threadResourceStatusList = new ArrayList<ThreadResourceStatus>();
        for(ThreadPoolManage.QingThreadPoolName threadPoolName : THREAD_POOL_NAMES){
            ThreadPoolMonitor.ThreadPoolStatistic statistic = ThreadPoolMonitor.getInstance().getThreadPoolStatistic(threadPoolName);
            ThreadResourceStatus threadResourceStatus = new ThreadResourceStatus();
            threadResourceStatus.setThreadPoolName(threadPoolName.name());
            threadResourceStatus.setMaxSize(threadPoolName.getMaximumPoolSize());
            // A pool with no statistic yet is reported with 0 running threads.
            if(null != statistic) {
                threadResourceStatus.setCurrentRunningSize(statistic.getRunningSize());
            } else{
                threadResourceStatus.setCurrentRunningSize(0);
            }
            threadResourceStatus.setSessionBlockSize(UserSessionMgr.getInstance().getSessionBlockSize(threadPoolName.name()));
            threadResourceStatusList.add(threadResourceStatus);

            // The local entry is refreshed too, even though getBestResourceServer never selects
            // it.
            localServerResource.addThreadResourceStatus(threadResourceStatus);
        }

        String threadResourceKey = THREAD_RESOURCE_KEY_PREFIX + localIp;
        // Stored as a JSON list of statuses, the format that updateOtherServerResource decodes on
        // the other servers.
        QingSessionUtil.getGlobalQingSessionImpl().set(threadResourceKey, JsonUtil.encodeToString(threadResourceStatusList));
    }
}
