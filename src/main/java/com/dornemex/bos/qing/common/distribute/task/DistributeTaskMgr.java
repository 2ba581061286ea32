/*
 * Routes asynchronous service calls from this server to other cluster servers and relays their
 * responses back. Only the first call to either start method proceeds; it schedules a setup pass
 * that loads a distribution strategy, starts the local task queue consumer, the resource manager
 * and the node monitor, and sets isOpened only when the monitor starts. Once open,
 * remoteExecuteTask picks a channel, first by recent cost for the session and then by the resource
 * manager's ranking, wraps the call in a SUBMIT TaskEvent, publishes it, and on success may
 * schedule a TimeoutTaskReExecutor. The taskChannels map is shared across threads and guarded by
 * its own monitor; lookups and copies happen under that lock, while calls on a channel happen
 * after it is released.
 */
package com.dornemex.bos.qing.common.distribute.task;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.distribute.exception.TaskTransportException;
import com.dornemex.bos.qing.common.distribute.resource.ClusterCalcServerMonitor;
import com.dornemex.bos.qing.common.distribute.resource.ServerResourceMgr;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.framework.ITaskDistributeStrategy;
import com.dornemex.bos.qing.common.thread.DelayedRunnable;
import com.dornemex.bos.qing.common.thread.GlobalScheduledExecutor;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.NetUtil;
import com.dornemex.bos.qing.util.SystemPropertyUtil;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single instance that routes tasks to remote servers through channels keyed by server IP.
 */
public class DistributeTaskMgr {

    /**
     * Prepended to every log message written here, so distribution logs share one searchable
     * prefix.
     */
    public static final String TASK_LOG_INFO_PREFIX = "QingDistributeTask--";
    public static final String TASK_STATUS_KEY_PREFIX = "Distribute.QingTask-";

    /**
     * Created eagerly, but the constructor is empty, so nothing is scheduled until a start method
     * is called.
     */
    private static final DistributeTaskMgr instance = new DistributeTaskMgr();

    /**
     * App id assigned when startup goes through asyncStartWithNoAppId.
     */
    private static final String DEFAULT_APP_ID = "qing";

    /**
     * Created inside the setup pass and stays null until that pass gets past the strategy lookup.
     */
    private ClusterCalcServerMonitor serverNodeMonitor;
    /**
     * Stays null when setup stops early or no strategy is registered, and then distribution never
     * opens.
     */
    private ITaskDistributeStrategy taskStrategy;//策略
    // key=serverIp
    private Map<String, AbstractTaskChannel> taskChannels = new HashMap<String, AbstractTaskChannel>(10);
    /**
     * Set during setup; until then TaskRequests built here carry a null fromServer.
     */
    private String localIp;
    /**
     * Written on the scheduler thread during startup and read by request threads, hence volatile.
     */
    private volatile boolean isOpened = false;
    private String appId;
    /**
     * When true, remoteExecuteTask does not compare the request's app id with appId.
     */
    private boolean ignoreAppId = false;
    /**
     * 1 means not yet started. Each start method swaps it to 0, so only the first start call
     * across both methods proceeds.
     */
    private AtomicInteger initializeFlag = new AtomicInteger(1);
    /**
     * Captured when the field is initialized, so this manager always talks to the same resource
     * manager instance.
     */
    private ServerResourceMgr serverResourceMgr = ServerResourceMgr.getInstance();

    private DistributeTaskMgr() {

    }

    public static DistributeTaskMgr getInstance() {
        return instance;
    }

    public void asyncStartWithNoAppId() {
        // Set before the once-only check, so calling this even after startup turns off app id
        // matching.
        ignoreAppId = true;
        // The first call swaps 1 to 0 and continues; any later call sees 0, fails the swap and
        // returns here.
        if (!initializeFlag.compareAndSet(1, 0)) {
            return;
        }
        appId = DEFAULT_APP_ID;
        LogUtil.info(TASK_LOG_INFO_PREFIX + " begin initialize task distribution for appId:"
                + appId);
        asyncStart(appId);
    }

    public void asyncStartForOnce(String appId) {
        // A null or empty id returns before the flag is touched, so a later call with a valid id
        // can still start distribution.
        if (null == appId || appId.isEmpty()) {
            return;
        }
        // 只生效一次
        if (!initializeFlag.compareAndSet(1, 0)) {
            return;
        }
        this.appId = appId;
        LogUtil.info(TASK_LOG_INFO_PREFIX + " begin initialize task distribution for appId:"
                + appId);
        asyncStart(appId);
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Setup runs on the scheduler about 100 ms later. Any early return leaves isOpened false, so
     * remoteExecuteTask answers ERR_NOT_OPEN. The local queue and the resource manager start
     * before the node monitor.
     */
    private void asyncStart(final String appId) {
        GlobalScheduledExecutor.schedule(new DelayedRunnable() {
            @Override
            public long getDelayTime() {
                return 100;
            }

            @Override
            public void run() {
                // Defaults to false, so distribution stays closed unless this property is set to
                // true.
                boolean isEnable = SystemPropertyUtil.getBoolean("qing.distribute.task.enable", false);
                if (!isEnable) {
                    LogUtil.info(TASK_LOG_INFO_PREFIX + " distribute not enabled");
                    return;
                }
                // 查询是否有分布式实现的策略实现
                taskStrategy = CustomStrategyRegistrar.getStrategy(ITaskDistributeStrategy.class);//策略获取
                if (null == taskStrategy) {
                    LogUtil.info(TASK_LOG_INFO_PREFIX + " task strategy impl not found");
                    return;
                }
                // Recorded before the queue is created so the strategy and every later TaskRequest
                // see this server's address.
                localIp = NetUtil.getLocalHostIp();
                LogUtil.info(TASK_LOG_INFO_PREFIX + " begin init local task queue and consumer,localIp:"
                        + localIp);

                // 初始化用于接收远程任务的消息队列
                // 并注册一个队列消息监听器，处理远程过来的任务；
                taskStrategy.initLocalTaskQueueAndConsumer(appId, localIp);

                // 启动服务监控管理，定时更新节点信息
                LogUtil.info(TASK_LOG_INFO_PREFIX + " begin init server resource manager，localIp:"
                        + localIp);

                // Started before the monitor exists, so it is already running when it is
                // registered as a node listener below.
                serverResourceMgr.start();

                serverNodeMonitor = new ClusterCalcServerMonitor();
                // 处理服务器的上下线通知
                serverNodeMonitor.addServerNodeListener(taskStrategy.getServerNodeListener());

                // Both listeners are added before start is called on the monitor.
                serverNodeMonitor.addServerNodeListener(serverResourceMgr);

                LogUtil.info(TASK_LOG_INFO_PREFIX + " begin init server zk node,localIp:" + localIp);

                // Distribution opens only if the monitor starts for this app id.
                boolean succeed = serverNodeMonitor.start(appId);

                if (!succeed) {
                    LogUtil.info(TASK_LOG_INFO_PREFIX + " init server zk node failed,localIp:"
                            + localIp);
                    // Set explicitly even though it starts false, so a failed start always leaves
                    // remote submission closed.
                    isOpened = false;
                    return;

                } else {
                    LogUtil.info(TASK_LOG_INFO_PREFIX
                            + "qing thread task distribution opened,localIp:" + localIp);
                    isOpened = true;
                }

            }
        });

    }

    /**
     * A second registration for the same IP replaces the earlier entry in the map.
     */
    public void regNewTaskChannel(String serverIp, AbstractTaskChannel taskChannel) {
        synchronized (taskChannels) {
            taskChannels.put(serverIp, taskChannel);
        }
    }

    public boolean isTaskChannelExist(String serverIp) {
        synchronized (taskChannels) {
            return taskChannels.containsKey(serverIp);
        }
    }

    public AbstractTaskChannel getTaskChannel(String serverIp) {
        synchronized (taskChannels) {
            return taskChannels.get(serverIp);

        }
    }

    /**
     * 移除并关闭到指定服务器的channel
     */
    public AbstractTaskChannel removeAndCloseChannel(String serverIp) {
        // The channel is removed under the lock but closed after it is released, so close never
        // runs while the map is locked.
        AbstractTaskChannel taskChannel = null;
        synchronized (taskChannels) {
            taskChannel = taskChannels.remove(serverIp);
        }
        if (null != taskChannel) {
            taskChannel.close();
        }
        return taskChannel;
    }

    /**
     * Picks the lowest recent cost among channels that have a record for the session and no recent
     * block. Ties keep the first one found, in HashSet order. The winner is used only if its cost
     * is strictly below maxCosts. Example: costs 400 and 1200 with maxCosts 1000 give the 400
     * channel; 1200 alone gives null.
     */
    private AbstractTaskChannel getFastestAckedChannel(String sessionId, String threadPoolName,
                                                       long maxCosts) {
        // Channels are copied under the lock so the per-channel queries in the loop run without
        // holding it.
        Set<AbstractTaskChannel> taskChannelSet = new HashSet<AbstractTaskChannel>(5);
        synchronized (taskChannels) {
            taskChannelSet.addAll(taskChannels.values());//加入channel
        }
        AbstractTaskChannel fastestChannel = null;
        // Only meaningful once fastestChannel is set; the first qualifying channel overwrites it.
        long leastCosts = 0;

        for (AbstractTaskChannel taskChannel : taskChannelSet) {
            // 存在最近有块的处理的channel，不考虑这种服务
            if (taskChannel.isRecentBlockExist(sessionId, threadPoolName)) {
                continue;
            }
            long costs = taskChannel.selectRecentRemoteCosts(sessionId, threadPoolName);
            // -1 marks a channel with no recorder for this session, so it cannot take part in the
            // comparison.
            if (-1 == costs) {
                continue;
            }
            if (null == fastestChannel) {
                fastestChannel = taskChannel;
                leastCosts = costs;
            } else {
                if (costs < leastCosts) {
                    leastCosts = costs;
                    fastestChannel = taskChannel;
                }
            }
        }
        // A strict comparison: with maxCosts 1000, a best cost of exactly 1000 returns null.
        if (fastestChannel != null && leastCosts < maxCosts) {
            return fastestChannel;
        } else {
            return null;
        }
    }

    /**
     * Requires distribution to be open and at least one registered channel.
     */
    public boolean canDispatch() {
        // The size is read under the lock and compared after it is released.
        int size = 0;
        synchronized (taskChannels) {
            size = taskChannels.size();
        }
        return isOpened && size >= 1;
    }

    /**
     * Skips the open and app id checks and submits to the named server only.
     */
    public RemoteSubmitState directExecuteTask(QingContext qingContext,
                                               QingServiceAsynDispatcherModel dispatcherModel, String targetServerIp) {
        AbstractTaskChannel taskChannel = null;
        synchronized (taskChannels) {
            taskChannel = taskChannels.get(targetServerIp);
        }
        if (null == taskChannel) {
            return RemoteSubmitState.ERR_NO_AVAILABLE_CHANNEL;
        }
        TaskEvent taskEvent = new TaskEvent();
        taskEvent.setEventType(TaskEventType.SUBMIT);
        // Each submission gets a fresh random UUID, which later responses use to match the task on
        // the channel.
        taskEvent.setTaskId(UUID.randomUUID().toString());
        TaskRequest request = new TaskRequest();
        request.setFromServer(localIp);
        request.setTaskModel(dispatcherModel);
        request.setQingContext(qingContext);
        taskEvent.setData(request);

        try {
            RemoteSubmitState submitState = taskChannel.publishTask(qingContext, taskEvent);
            switch (submitState) {
                case SUCCEED:
                    // 只有直接执行的任务才需要丢失重新执行
                    if (dispatcherModel.getSourceServer() == null) {
                        GlobalScheduledExecutor
                                .schedule(new TimeoutTaskReExecutor(taskEvent, taskChannel));
                    }
                    break;
                case ERR_MSG_TOO_BIG:
                    LogUtil.warn(TASK_LOG_INFO_PREFIX
                            + "qing remote task data size too big, serviceType= "
                            + dispatcherModel.getServiceType() + ",method="
                            + dispatcherModel.getMethodName());
                    // Marks the model so the caller can tell that remote submission failed because
                    // of size.
                    dispatcherModel.setSizeTooBig(true);
                    break;
                default:
                    break;
            }
            // States other than the two handled above are returned to the caller unchanged.
            return submitState;
        } catch (TaskTransportException e) {
            LogUtil.error("", e);
            // A transport failure is logged and reported as ERR_SUBMIT_FAILED rather than thrown.
            return RemoteSubmitState.ERR_SUBMIT_FAILED;
        }
    }

    /**
     * Checks run in this order: open, then app id unless ignored. Then comes the fastest recently
     * acked channel under 1000 ms, and failing that the server the resource manager ranks best for
     * the pool.
     */
    public RemoteSubmitState remoteExecuteTask(QingContext qingContext,
                                               QingServiceAsynDispatcherModel dispatcherModel, ThreadPoolManage.QingThreadPoolName threadPoolName) {
        // Reads the volatile flag, so a request sees the result of the setup pass once it has run.
        if (!isOpened) {
            return RemoteSubmitState.ERR_NOT_OPEN;
        }
        String reqAppId = dispatcherModel.getAppID();
        if (!ignoreAppId) {
            // A null request app id never matches, so it is rejected whenever app id checking is
            // on.
            if (null == reqAppId || !reqAppId.equals(appId)) {
                return RemoteSubmitState.ERR_APPID_NOT_MATCH;
            }
        }
        // 优先选延迟最低的
        AbstractTaskChannel bestChannel = getFastestAckedChannel(qingContext.getSessionID(),
                threadPoolName.name(), 1000L);
        // 不存在最近延迟没有块的，采用计算负载的策略
        if (null == bestChannel) {
            // Only reached when no channel qualified on recent cost, for example when the session
            // has no recorded costs yet.
            String serverIp = serverResourceMgr.getBestResourceServer(threadPoolName);//候选服务器ip
            if (null == serverIp) {
                return RemoteSubmitState.ERR_NO_AVAILABLE_CHANNEL;
            }
            // The ranking names a server, but it may have no registered channel, in which case
            // bestChannel stays null.
            synchronized (taskChannels) {//加锁同步
                bestChannel = taskChannels.get(serverIp);//根据服务器ip，找到channel
            }
            // 如果channel已经断开或者channel最近一次发生过阻塞的返回，就不使用该channel
            if (null == bestChannel || !bestChannel.isAvailable()
                    || bestChannel
                    .isRecentBlockExist(qingContext.getSessionID(), threadPoolName.name())) {
                // Unlike the cost-based path, this fallback also rejects a channel whose
                // isAvailable() returns false.
                bestChannel = null;
            }
        }

        if (null != bestChannel) {
            TaskEvent taskEvent = new TaskEvent();
            taskEvent.setEventType(TaskEventType.SUBMIT);
            taskEvent.setTaskId(UUID.randomUUID().toString());
            TaskRequest request = new TaskRequest();//把相关模型，上下文 服务器 封装为request
            request.setFromServer(localIp);
            request.setTaskModel(dispatcherModel);
            request.setQingContext(qingContext);
            taskEvent.setData(request);

            try {
                // publishTask itself checks availability, serialization and size, so a non-SUCCEED
                // state here is not an exception.
                RemoteSubmitState remoteSubmitState = bestChannel.publishTask(qingContext, taskEvent);
                switch (remoteSubmitState) {
                    case SUCCEED:
                        // 只有直接执行的任务才需要丢失重新执行
                        if (dispatcherModel.getSourceServer() == null) {
                            GlobalScheduledExecutor
                                    .schedule(new TimeoutTaskReExecutor(taskEvent, bestChannel));
                        }
                        break;
                    case ERR_MSG_TOO_BIG:
                        LogUtil.warn(TASK_LOG_INFO_PREFIX
                                + "qing remote task data size too big, serviceType= "
                                + dispatcherModel.getServiceType() + ",method="
                                + dispatcherModel.getMethodName());
                        // Marks the model so the caller can tell that remote submission failed
                        // because of size.
                        dispatcherModel.setSizeTooBig(true);
                        break;
                    default:
                        break;
                }
                return remoteSubmitState;
            } catch (TaskTransportException e) {
                LogUtil.error("", e);
                return RemoteSubmitState.ERR_SUBMIT_FAILED;
            }
        } else {
            // Reached when both the cost-based pick and the resource-ranked fallback found no
            // usable channel.
            return RemoteSubmitState.ERR_NO_AVAILABLE_CHANNEL;
        }

    }

    /**
     * Returns null until the setup pass has run.
     */
    public String getLocalIp() {
        return localIp;
    }

    /**
     * Responses from a server with no registered channel are dropped without logging.
     */
    public void handleTaskResponse(String sourceServer, String taskId, TaskResponse response) {
        AbstractTaskChannel taskChannel = null;
        synchronized (taskChannels) {
            taskChannel = taskChannels.get(sourceServer);
        }
        if (null != taskChannel) {
            taskChannel.receiveTaskResponse(taskId, response);
        }

    }

    /**
     * Looks up the channel for the server that sent the task so the reply goes back over that
     * channel.
     */
    public void sendTaskResponse(String sourceServer, TaskEvent response) {
        AbstractTaskChannel taskChannel = null;
        synchronized (taskChannels) {
            taskChannel = taskChannels.get(sourceServer);
        }
        // With no channel for the server the response is dropped; a transport failure is logged
        // and not rethrown.
        if (null != taskChannel) {
            try {
                taskChannel.sendTaskResponse(response);
            } catch (TaskTransportException e) {
                LogUtil.error("", e);
            }
        }
    }
}
