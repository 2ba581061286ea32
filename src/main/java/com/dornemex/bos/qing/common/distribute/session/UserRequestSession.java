/*
 * Throttles one user session's asynchronous service calls per thread pool, queues the calls it
 * cannot start yet, and moves queued long-running calls to idle servers. Each call is routed to a
 * short-time, long-time or report-execution pool and must then win a token. The session may hold
 * at most a percentage of that pool's maximum size, and refreshThreadMaxUsage lowers that
 * percentage when average costs grow. Calls that win a token run through ThreadPoolManage; the
 * rest wait in a per-pool FIFO queue, which releaseToken drains as tokens free up and onUpdate
 * drains when a peer reports spare long-time capacity. Token counts and queues are read and
 * changed under this object's monitor, and once the session is closed it runs calls without
 * tokens.
 */
package com.dornemex.bos.qing.common.distribute.session;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.distribute.resource.CalcServerResource;
import com.dornemex.bos.qing.common.distribute.resource.ICalcServerResourceUpdateListener;
import com.dornemex.bos.qing.common.distribute.resource.ServerResourceMgr;
import com.dornemex.bos.qing.common.distribute.resource.ThreadResourceStatus;
import com.dornemex.bos.qing.common.distribute.task.AbstractTaskChannel;
import com.dornemex.bos.qing.common.distribute.task.DistributeTaskMgr;
import com.dornemex.bos.qing.common.distribute.task.RemoteSubmitState;
import com.dornemex.bos.qing.common.distribute.task.TaskEvent;
import com.dornemex.bos.qing.common.distribute.task.TaskEventType;
import com.dornemex.bos.qing.common.distribute.task.TaskHelper;
import com.dornemex.bos.qing.common.distribute.task.TaskInvokeListenerImpl;
import com.dornemex.bos.qing.common.distribute.task.TaskRequest;
import com.dornemex.bos.qing.common.distribute.task.TaskResponse;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;
import com.dornemex.bos.qing.common.framework.server.annotation.longtime.LongTimeServiceHelper;
import com.dornemex.bos.qing.common.framework.server.annotation.rptexec.RptExecServiceHelper;
import com.dornemex.bos.qing.common.framework.server.task.AsynServerRequestInvokeTask;
import com.dornemex.bos.qing.common.thread.ThreadPoolMonitor;
import com.dornemex.bos.qing.common.thread.ThreadPoolMonitor.ThreadPoolStatistic;
import com.dornemex.bos.qing.response.ResponseErrorWrap;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.SystemPropertyUtil;
import com.dornemex.bos.qing.util.ThreadPoolManage;
import com.dornemex.bos.qing.util.ThreadPoolManage.QingThreadPoolName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UserRequestSession implements ICalcServerResourceUpdateListener {

    // 过期删除时长 默认1分钟
    private static long TIMEOUT_TIME  = SystemPropertyUtil.getLong("qing.user.session.timeout", 60 * 1000);

    /**
     * Last access time in epoch milliseconds; it is volatile because touchMe writes it without
     * taking the monitor while isCanDel reads it under the monitor.
     */
    private volatile long touchTime = System.currentTimeMillis();

    /**
     * Per-pool rolling cost statistics, keyed by the pool enum's name and created lazily by
     * getReqStatistic.
     */
    private Map<String, ReqInvokeStatistic> reqStatisticMap = new HashMap<String, ReqInvokeStatistic>(2);

    /**
     * Percentage of a pool's maximum size that this session may occupy, keyed by pool name;
     * aquireToken fills a missing entry with the default maximum, and refreshThreadMaxUsage may
     * lower it.
     */
    private Map<String, Integer> threadPoolMaxUsage = new HashMap<String, Integer>(2);

    /**
     * Tokens currently held per pool name; the first successful aquireToken creates an entry, and
     * entries are counted down but never removed.
     */
    private Map<String, Integer> tokenUsedCounts = new HashMap<String, Integer>(2);

    /**
     * FIFO queues of tasks that could not get a token, keyed by pool name; a queue is created the
     * first time a task blocks and stays in the map, possibly empty, after it drains.
     */
    private Map<String, LinkedList<AsynServerRequestInvokeTask>> threadWaitingTasks = new HashMap<String, LinkedList<AsynServerRequestInvokeTask>>(
            2);

    private String sessionId;

    /**
     * Sum of all values in tokenUsedCounts; every method that changes a per-pool count changes
     * this by the same amount, so zero means the session holds no token in any pool.
     */
    private int totalTokenUsed = 0;

    /**
     * Once closeIfNotBusy sets this, nothing clears it; it is volatile so isClosed and
     * isNeedRemove can read it without locking.
     */
    private volatile boolean isClosed = false;

    public UserRequestSession(String sessionId) {

        this.sessionId = sessionId;

        // Registers this session for server resource updates, which arrive through onUpdate.
        ServerResourceMgr.getInstance().regResourceChangeListener(this);

    }

    /**
     * Closes the session only when every queue is empty and no token is held; it returns false as
     * soon as any queue is non-empty, and returns true on any later call once the session is
     * closed.
     */
    public synchronized boolean closeIfNotBusy() {

        Set<String> threadPoolNames = threadWaitingTasks.keySet();

        for (String poolName : threadPoolNames) {

            List<?> waitingTasks = threadWaitingTasks.get(poolName);

            if (waitingTasks.size() > 0) {

                return false;
            }
        }

        if (this.totalTokenUsed == 0) {

            this.isClosed = true;

        }

        return this.isClosed;

    }

    public boolean isClosed() {
        return this.isClosed;
    }

    /**
     * 获取对应线程池阻塞任务数量
     * 
     * @param threadPoolName
     * @return
     */
    public synchronized int getBlockSize(String threadPoolName) {

        // Returns 0 both for a pool this session has never queued on and for a queue that has
        // drained.
        List blockList = threadWaitingTasks.get(threadPoolName);

        if (null != blockList) {
            return blockList.size();
        }

        return 0;

    }

    /**
     * 判断会话是否可以删除 条件是距离上次访问时间已经超过1分钟，并且没有阻塞中的任务 并且没有占用令牌
     * 
     * @return
     */
    public synchronized boolean isCanDel() {

        // Both conditions must hold: with the default timeout, a session touched 59 seconds ago is
        // kept, and one touched 2 minutes ago is still kept while any task waits or any token is
        // held. This method does not close the session; closing is left to closeIfNotBusy.
        long recentTouchTime = getTouchTime();

        long notAliveTime = System.currentTimeMillis() - recentTouchTime;

        if (notAliveTime >= TIMEOUT_TIME) {

            // 超过1分钟没有访问
            if (!hasBlockingTasks() && this.totalTokenUsed == 0) {

                return true;

            }
        }

        return false;
    }

    /**
     * 该会话被访问
     */
    public void touchMe() {

        // invokeDirect and releaseToken also call this, so tasks that finish or resume keep
        // postponing deletion.
        this.touchTime = System.currentTimeMillis();

    }

    /**
     * 判断会话是否存在阻塞中的任务
     * 
     * @return
     */
    private synchronized boolean hasBlockingTasks() {

        // Its only caller, isCanDel, already holds the monitor, and Java monitors are reentrant.
        // The values are never null because a queue is put into the map only when it is created.
        Set<String> threadPoolNames = threadWaitingTasks.keySet();

        for (String poolName : threadPoolNames) {

            List<?> waitingTasks = threadWaitingTasks.get(poolName);

            if (waitingTasks.size() > 0) {

                return true;
            }
        }

        return false;

    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Must be called under the monitor. It stamps the block start time, which popUpBlockedTask
     * later uses to space out retries to the same server, and appends the task to the tail of the
     * pool's queue, creating the queue on first use.
     */
    private void addBlockedTask(String poolName, AsynServerRequestInvokeTask invokeTask) {

        // 记录阻塞任务开始阻塞时间
        invokeTask.setBlockBeginTime(System.currentTimeMillis());

        LinkedList<AsynServerRequestInvokeTask> waitingTasks = threadWaitingTasks.get(poolName);

        if (null == waitingTasks) {
            waitingTasks = new LinkedList<AsynServerRequestInvokeTask>();

            waitingTasks.add(invokeTask);
            threadWaitingTasks.put(poolName, waitingTasks);
        } else {
            waitingTasks.add(invokeTask);
        }

        LogUtil.warn("QingDistributeTask--thread task blocked，thread pool name :" + poolName + ",task desc:"
                + invokeTask.getTaskDesc() + ", current block size=" + waitingTasks.size() + ",currentServer:"
                + DistributeTaskMgr.getInstance().getLocalIp());
    }

    public long getTouchTime() {
        return touchTime;
    }

    private QingThreadPoolName getThreadPoolName(Object service, String methodName) {

        // Long-time services take precedence over report-execution services, and a method that
        // matches neither goes to the short-time pool.
        QingThreadPoolName threadPoolName = QingThreadPoolName.QING_SHORT_TIME_TASK_HANDLER;

        if (LongTimeServiceHelper.isLongTimeService(service, methodName)) {

            threadPoolName = QingThreadPoolName.QING_LONG_TIME_TASK_HANDLER;

        } else if (RptExecServiceHelper.isRptExecService(service, methodName)) {

            threadPoolName = QingThreadPoolName.QING_RPT_EXEC_TASK_HANDLER;
        }

        return threadPoolName;
    }

    /**
     * 强制执行在本地,不能再往远端转发，因为都本机执行时，如果都比较繁忙, 可能死循环
     * 
     * @param taskRequest
     * @param qingContext
     * @param service
     */
    public void forceInvokeRemoteReq(String taskId, TaskRequest taskRequest, QingContext qingContext, Object service) {

        // Handles a request forwarded from another server: it never forwards the task again, but
        // either runs it here or queues it here, and in both cases replies to the sending server
        // first. The dispatch count on the shared model is raised before anything else, so this
        // hop is counted even when the task ends up queued.
        QingServiceAsynDispatcherModel dispatcherModel = taskRequest.getTaskModel();

        // 记一次迁移
        dispatcherModel.setDispatchCount(dispatcherModel.getDispatchCount() + 1);

        QingThreadPoolName threadPoolName = getThreadPoolName(service, dispatcherModel.getMethodName());
        AsynServerRequestInvokeTask invokeTask = null;

        synchronized (this) {

            // A closed session skips token accounting and falls into the run branch, so a
            // forwarded task is never queued on a closed session.
            if (!this.isClosed && !aquireToken(threadPoolName)) {

                // 需要阻塞
                invokeTask = createInvokeTask(dispatcherModel, qingContext, service);
                invokeTask.setSourceServer(taskRequest.getFromServer());
                invokeTask.setTaskId(taskId);
                invokeTask.setThreadPoolName(threadPoolName);
                TaskResponse taskResponse = new TaskResponse();
                taskResponse.setSessionId(qingContext.getSessionID());
                taskResponse.setThreadPoolName(threadPoolName.name());
                // State code 3 tells the sender that the task is queued here; the run branch sends
                // 0 instead.
                taskResponse.setStateCode(3);
                // The waiting counts are taken before addBlockedTask runs, so a pool with 2
                // waiting tasks is reported as 2, without this one.
                taskResponse.setThreadWaitingTaskInSession(threadBlockSize());
                taskResponse.setRemoteServer(DistributeTaskMgr.getInstance().getLocalIp());
                ThreadPoolStatistic statistic = ThreadPoolMonitor.getInstance().getThreadPoolStatistic(threadPoolName);
                if (null != statistic) {
                    taskResponse.setCurrentRunningSize(statistic.getRunningSize());
                }
                TaskEvent taskEvent = new TaskEvent();
                taskEvent.setEventType(TaskEventType.RESPONSE);
                taskEvent.setData(taskResponse);
                // 预先设置任务id
                taskEvent.setTaskId(taskId);

                // The reply goes out while the monitor is still held, so no other thread of this
                // session can change the queues between reading the counts and adding the task.
                DistributeTaskMgr.getInstance().sendTaskResponse(taskRequest.getFromServer(), taskEvent);

                addBlockedTask(threadPoolName.name(), invokeTask);

            } else {

                // The sending server and the task id are copied onto the task; popUpBlockedTask
                // uses the source server so that it never offers a task back to the server it came
                // from.
                invokeTask = createInvokeTask(dispatcherModel, qingContext, service);
                invokeTask.setSourceServer(taskRequest.getFromServer());
                invokeTask.setTaskId(taskId);
                invokeTask.setThreadPoolName(threadPoolName);

                TaskResponse taskResponse = new TaskResponse();
                taskResponse.setSessionId(qingContext.getSessionID());
                taskResponse.setThreadPoolName(threadPoolName.name());
                taskResponse.setStateCode(0);
                taskResponse.setThreadWaitingTaskInSession(threadBlockSize());
                ThreadPoolStatistic statistic = ThreadPoolMonitor.getInstance().getThreadPoolStatistic(threadPoolName);
                if (null != statistic) {
                    taskResponse.setCurrentRunningSize(statistic.getRunningSize());
                }
                taskResponse.setRemoteServer(DistributeTaskMgr.getInstance().getLocalIp());
                TaskEvent taskEvent = new TaskEvent();
                taskEvent.setEventType(TaskEventType.RESPONSE);
                taskEvent.setData(taskResponse);
                // 预先设置任务id
                taskEvent.setTaskId(taskId);
                DistributeTaskMgr.getInstance().sendTaskResponse(taskRequest.getFromServer(), taskEvent);

                // The task starts only after the reply has been sent.
                executeTask(qingContext, threadPoolName, invokeTask);

            }

        }

    }

    private AsynServerRequestInvokeTask createInvokeTask(QingServiceAsynDispatcherModel dispatcherModel,
            QingContext qingContext, Object service) {

        // The listener is bound to a pool derived again from the same service and method name that
        // callers pass to getThreadPoolName, so it matches the pool whose token was counted.
        AsynServerRequestInvokeTask invokeActionTask = TaskHelper.createInvokeTask(dispatcherModel, qingContext,
                service);

        QingThreadPoolName poolName = getThreadPoolName(service, dispatcherModel.getMethodName());

        TaskInvokeListenerImpl invokeListener = new TaskInvokeListenerImpl(poolName, this);

        // 设置监听器
        invokeActionTask.setInvokeTaskListener(invokeListener);

        return invokeActionTask;
    }

    public synchronized Map<String, Integer> threadBlockSize() {

        // Only pools with at least one waiting task are included, so an empty map means nothing
        // waits in this session.
        Map<String, Integer> result = new HashMap<String, Integer>(3);

        Set<String> threadPoolNames = threadWaitingTasks.keySet();

        for (String poolName : threadPoolNames) {

            List<?> waitingTasks = threadWaitingTasks.get(poolName);

            if (null != waitingTasks && waitingTasks.size() != 0) {

                result.put(poolName, waitingTasks.size());
            }
        }

        return result;

    }

    private void invokeDirect(AsynServerRequestInvokeTask task) {

        // onUpdate uses this for tasks that a peer did not accept; the pool comes from the task
        // itself, set when the task was queued. With no free token the task goes back to the tail
        // of the local queue and its block time restarts; with a free token, or on a closed
        // session, it starts here.
        touchMe();

        QingContext qingContext = task.getContext();

        QingThreadPoolName threadPoolName = task.getThreadPoolName();

        synchronized (this) {

            if (!this.isClosed && !aquireToken(task.getThreadPoolName())) {

                addBlockedTask(threadPoolName.name(), task);

            } else {

                executeTask(qingContext, threadPoolName, task);

            }

        }
    }

    /**
     * 发送到远端执行时，如果没有成功，直接阻塞，这时任务会在同一个session队列中,同步请求需要等待任务执行结果
     * 异步则直接返回null,后面通过结果采集获取
     * 
     * @param dispatcherModel
     * @param qingContext
     * @param service
     * @param needWaitSomeTime
     * @param forceLocal 是否本地执行
     * @return
     * @throws ExecutionException
     * @throws InterruptedException
     */
    public byte[] invokeTask(QingServiceAsynDispatcherModel dispatcherModel, QingContext qingContext, Object service,
            boolean needWaitSomeTime, boolean forceLocal) throws InterruptedException, ExecutionException {

        // 判断线程是否可用，如果可用，那么异步分发并执行，同时返回任务id
        // 如果不可用，如任务中有标记，那么remoting 到其它服务器执行，否则本机阻塞执行
        // 返回任务id

        QingThreadPoolName threadPoolName = getThreadPoolName(service, dispatcherModel.getMethodName());
        // On a closed session the task starts without a token and the method returns null. With a
        // token the task starts, and if needWaitSomeTime is set the caller waits up to 3 seconds
        // for its byte result. Without a token the task is offered to another server unless
        // forceLocal is set, and it is queued under a random UUID when that offer does not succeed
        // or forceLocal is set. Every path except the awaited one returns null.
        AsynServerRequestInvokeTask invokeTask = null;

        Future<Void> resultFuture = null;

        synchronized (this) {

            // 会话已经关闭了，所有任务阻塞本地执行
            if (this.isClosed) {

                // This task is built with TaskHelper directly rather than createInvokeTask, so
                // this session attaches no TaskInvokeListenerImpl to it; no token was taken for
                // it.
                AsynServerRequestInvokeTask invokeActionTask = TaskHelper.createInvokeTask(dispatcherModel, qingContext,
                        service);

                executeTask(qingContext, threadPoolName, invokeActionTask);

                return null;
            }

            if (aquireToken(threadPoolName)) {

                invokeTask = createInvokeTask(dispatcherModel, qingContext, service);
                resultFuture = executeTask(qingContext, threadPoolName, invokeTask);

            } else {

                // When remoteExecuteTask reports SUCCEED, nothing is kept locally and the call
                // returns null.
                if (!forceLocal) {
                    // 找一台空闲的server执行任务,不转发就表示相关任务阻塞本地执行
                    RemoteSubmitState submitState = DistributeTaskMgr.getInstance().remoteExecuteTask(qingContext,
                            dispatcherModel, threadPoolName);

                    // 提交远端不成功,阻塞
                    if (submitState != RemoteSubmitState.SUCCEED) {

                        // 生成任务id，然后缓存
                        invokeTask = createInvokeTask(dispatcherModel, qingContext, service);

                        invokeTask.setThreadPoolName(threadPoolName);
                        // The id is a fresh random UUID, unlike forceInvokeRemoteReq, which reuses
                        // the sender's task id.
                        invokeTask.setTaskId(UUID.randomUUID().toString());

                        addBlockedTask(threadPoolName.name(), invokeTask);
                    }

                    return null;

                } else {

                    // 这里有点区别，可能是异步任务，也可能是同步任务
                    invokeTask = createInvokeTask(dispatcherModel, qingContext, service);

                    // 生成任务id，然后缓存
                    invokeTask.setThreadPoolName(threadPoolName);
                    invokeTask.setTaskId(UUID.randomUUID().toString());
                    addBlockedTask(threadPoolName.name(), invokeTask);
                }

            }
        }

        // resultFuture is null when the task was queued or when submission failed in executeTask,
        // so those paths never wait.
        if (null != resultFuture && needWaitSomeTime) {

            try {
                // 等待3s
                resultFuture.get(3, TimeUnit.SECONDS);
                return invokeTask.getResult();

            } catch (TimeoutException e) {
                // 这里不需要处理
                return null;
            }
        }

        return null;

    }

    /**
     * Every caller runs this while holding this session's monitor.
     */
    private Future<Void> executeTask(QingContext qingContext, QingThreadPoolName threadPoolName,
            AsynServerRequestInvokeTask invokeTask) {

        // If submission throws, the token is given back and the task carries an error result
        // instead. Returning null tells invokeTask there is nothing to wait on.
        try {
            return ThreadPoolManage.excuteThreadWithContext(threadPoolName, invokeTask, qingContext);

        } catch (Exception e) {

            // onlyReleaseToken wakes no queued task, so a failed submission frees a token without
            // starting anything from the queue.
            onlyReleaseToken(threadPoolName);

            // 线程繁忙一些中断异常,直接放弃
            invokeTask.setResult(new ResponseErrorWrap(e));
            return null;

        }
    }

    /**
     * 判断线程统计信息前，可能已经关闭了改session,线程统计是定时任务，不判断close一旦有操作可能导致部分信息不一致，不影响正常，但是可以 这里先判断
     * 
     * @param threadPoolName
     * @param avgCosts
     */
    public synchronized void refreshThreadMaxUsage(String threadPoolName, long avgCosts) {

        if (this.isClosed) {

            return;
        }

        LogUtil.info("task spent avg time:" + avgCosts + " ,thread poolName:" + threadPoolName);

        // Maps an average cost to a percentage. Up to 1000 ms keeps the default maximum, above
        // 1000 up to 5000 ms lowers it by one step, and above 5000 ms lowers it by two steps; each
        // result is clamped so it never falls below the minimum. A cost of 3000 ms therefore gives
        // the default maximum minus one step. Each percentage is computed from the default rather
        // than the current value, so repeated slow reports do not keep lowering it.
        if (avgCosts <= 1000) {

            // 小于1s时，设置为最大值
            threadPoolMaxUsage.put(threadPoolName, UserSessionMgr.THREAD_POOL_DEFAULT_MAX_USAGE);

        } else if (avgCosts > 1000 && avgCosts <= 5000) {

            int maxUsage = UserSessionMgr.THREAD_POOL_DEFAULT_MAX_USAGE
                    - UserSessionMgr.THREAD_POOL_MAX_USAGE_CHANGE_STEP_SIZE;

            if (maxUsage <= UserSessionMgr.THREAD_POOL_DEFAULT_MIN_USAGE) {

                threadPoolMaxUsage.put(threadPoolName, UserSessionMgr.THREAD_POOL_DEFAULT_MIN_USAGE);

            } else {

                threadPoolMaxUsage.put(threadPoolName, maxUsage);
            }

        } else {

            int maxUsage = UserSessionMgr.THREAD_POOL_DEFAULT_MAX_USAGE
                    - UserSessionMgr.THREAD_POOL_MAX_USAGE_CHANGE_STEP_SIZE * 2;

            if (maxUsage <= UserSessionMgr.THREAD_POOL_DEFAULT_MIN_USAGE) {

                threadPoolMaxUsage.put(threadPoolName, UserSessionMgr.THREAD_POOL_DEFAULT_MIN_USAGE);

            } else {

                threadPoolMaxUsage.put(threadPoolName, maxUsage);
            }
        }
    }

    /**
     * Decrements only when the pool has a positive count, so counts cannot go below zero. Unlike
     * releaseToken, it ignores isClosed, skips touchMe and wakes nothing. The caller must hold the
     * monitor.
     */
    private void onlyReleaseToken(QingThreadPoolName threadPoolName) {

        Integer currentSubmitted = tokenUsedCounts.get(threadPoolName.name());

        if (null != currentSubmitted && currentSubmitted > 0) {

            totalTokenUsed--;

            tokenUsedCounts.put(threadPoolName.name(), currentSubmitted - 1);

        }

    }

    public synchronized void releaseToken(QingThreadPoolName threadPoolName) {

        // A session closes only with zero tokens held and takes none afterwards, so a closed
        // session has nothing to release.
        if (this.isClosed) {

            return;
        }

        touchMe();

        Integer currentSubmitted = tokenUsedCounts.get(threadPoolName.name());

        if (null != currentSubmitted && currentSubmitted > 0) {

            totalTokenUsed--;

            tokenUsedCounts.put(threadPoolName.name(), currentSubmitted - 1);

            // 有令牌释放之后，尝试唤醒等待队列中的任务执行
            wakeupWaitingTask(threadPoolName);
        }
    }

    /**
     * 有令牌，并且有等待任务，尽可能多范围执行
     * 
     * @param threadPoolName
     */
    private void wakeupWaitingTask(QingThreadPoolName threadPoolName) {

        // Pulls tasks from the head of the pool's queue, no more than the pool has free tokens,
        // counts their tokens in one step, then starts them. For example, with a limit of 10 and 4
        // tasks waiting, a release that drops the count from 10 to 9 starts one task and brings
        // the count back to 10.
        LinkedList<AsynServerRequestInvokeTask> waitingTasks = threadWaitingTasks.get(threadPoolName.name());

        if (null == waitingTasks || waitingTasks.size() <= 0) {

            return;
        }

        // This can be zero or negative when refreshThreadMaxUsage has lowered the limit below the
        // tokens already held; the loop then takes nothing.
        int availableCounts = getAvailableTokenCounts(threadPoolName);

        List<AsynServerRequestInvokeTask> tasksToSubmitted = new ArrayList<AsynServerRequestInvokeTask>();

        while (availableCounts > 0) {

            LogUtil.info("QingDistributeTask--waken up waiting task ,current availableCount:" + availableCounts
                    + ",waiting task size:" + waitingTasks.size());

            AsynServerRequestInvokeTask taskToSubmit = waitingTasks.pollFirst();

            if (null == taskToSubmit) {

                break;
            }

            LogUtil.info("QingDistributeTask--invoke waiting task :" + taskToSubmit.getTaskDesc() + ",currentServer:"
                    + DistributeTaskMgr.getInstance().getLocalIp());

            availableCounts--;

            tasksToSubmitted.add(taskToSubmit);
        }

        Integer currentSubmitted = tokenUsedCounts.get(threadPoolName.name());

        // currentSubmitted is non-null here because releaseToken calls this only after finding a
        // positive count for this pool.
        tokenUsedCounts.put(threadPoolName.name(), currentSubmitted + tasksToSubmitted.size());
        totalTokenUsed += tasksToSubmitted.size();

        for (AsynServerRequestInvokeTask taskToSubmit : tasksToSubmitted) {

            // Tasks start only after the counts have been raised, so a failing submission can roll
            // its own token back through onlyReleaseToken.
            executeTask(taskToSubmit.getContext(), threadPoolName, taskToSubmit);
        }

    }

    /**
     * Unlike aquireToken, this does not fill in a missing usage entry; it is reached only after
     * aquireToken has run for the pool and stored one. Example: a maximum pool size of 20 at 30
     * percent gives ceil(6.0) = 6, and at 33 percent gives ceil(6.6) = 7.
     */
    private int getAvailableTokenCounts(QingThreadPoolName threadPoolName) {

        String poolName = threadPoolName.name();

        Integer maxUsage = threadPoolMaxUsage.get(poolName);

        int maxLimit = (int) Math.ceil(threadPoolName.getMaximumPoolSize() * maxUsage / 100.0);

        Integer currentSubmitted = tokenUsedCounts.get(poolName);

        if (null == currentSubmitted) {

            return maxLimit;

        } else {

            return maxLimit - currentSubmitted;

        }

    }

    /**
     * The first acquisition for a pool is granted without checking the limit; later ones succeed
     * only while the held count is below ceil(maximumPoolSize * percent / 100). With a maximum of
     * 8 at 50 percent the limit is 4, so a fifth concurrent request fails and the caller queues or
     * forwards it. The caller must hold the monitor.
     */
    private boolean aquireToken(QingThreadPoolName threadPoolName) {

        String poolName = threadPoolName.name();

        Integer maxUsage = threadPoolMaxUsage.get(poolName);

        if (null == maxUsage) {

            maxUsage = UserSessionMgr.THREAD_POOL_DEFAULT_MAX_USAGE;
            threadPoolMaxUsage.put(threadPoolName.name(), UserSessionMgr.THREAD_POOL_DEFAULT_MAX_USAGE);
        }

        int maxLimit = (int) Math.ceil(threadPoolName.getMaximumPoolSize() * maxUsage / 100.0);

        Integer currentSubmitted = tokenUsedCounts.get(poolName);

        if (null == currentSubmitted) {

            tokenUsedCounts.put(poolName, 1);
            this.totalTokenUsed++;
            return true;

        } else if (currentSubmitted < maxLimit) {

            tokenUsedCounts.put(poolName, currentSubmitted + 1);
            this.totalTokenUsed++;
            return true;
        }

        return false;
    }

    /**
     * Creates the statistic the first time a pool is requested and returns the same instance
     * afterwards.
     */
    public synchronized ReqInvokeStatistic getReqStatistic(String threadPoolName) {

        if (!reqStatisticMap.containsKey(threadPoolName)) {
            ReqInvokeStatistic reqInvokeStatistic = new ReqInvokeStatistic();
            reqStatisticMap.put(threadPoolName, reqInvokeStatistic);
        }

        return reqStatisticMap.get(threadPoolName);
    }

    /**
     * Rolling average of the most recent recorded costs for one pool; refreshAvgCosts is
     * synchronized and the average is volatile, so getAvgCostsMs can read it without locking.
     */
    public static class ReqInvokeStatistic {

        // 保留50次任务调用时间
        private static final int RESERVED_SIZE = 50;

        private volatile long avgCostsMs = 0;

        private List<Long> recentInvokeCosts = new LinkedList<Long>();

        // 最近花费时间的时候
        private long recentActiveTime = -1;

        /**
         * The list keeps at most 50 costs, and when it is full the oldest leaves as the newest
         * arrives. Instead of summing the list, the old total is rebuilt as average times size, so
         * truncation from integer division carries into later averages. Example: an average of 100
         * over 2 entries plus a new cost of 400 gives (200 + 400) / 3 = 200; the very first call
         * simply stores msTime as the average.
         */
        public synchronized void refreshAvgCosts(long msTime) {

            long currentTime = System.currentTimeMillis();

            if (-1 != recentActiveTime) {

                long idleTime = currentTime - recentActiveTime;

                // 超过30s没有活跃，那么就新的从新统计
                if (idleTime >= (30 * 1000)) {
                    // After the reset, the average equals this single cost and the history holds
                    // only it.
                    recentInvokeCosts.clear();
                    this.avgCostsMs = msTime;
                    recentInvokeCosts.add(msTime);
                    this.recentActiveTime = currentTime;
                    return;
                }
            }

            this.recentActiveTime = currentTime;

            int originalSize = recentInvokeCosts.size();

            long removedFirstCosts = 0;

            if (originalSize >= RESERVED_SIZE) {
                removedFirstCosts = recentInvokeCosts.remove(0);
            }

            recentInvokeCosts.add(msTime);

            // With a full list averaging 100, removing 80 and adding 180 gives (5000 - 80 + 180) /
            // 50 = 102.
            long totalSpents = this.avgCostsMs * originalSize - removedFirstCosts;

            totalSpents = totalSpents + msTime;

            this.avgCostsMs = totalSpents / recentInvokeCosts.size();

        }

        public long getAvgCostsMs() {
            return this.avgCostsMs;
        }

    }

    @Override
    public boolean isNeedRemove() {
        // A closed session has no queued tasks for onUpdate to move, and this reports that state
        // through the listener interface.
        return this.isClosed;
    }

    @Override
    public void onUpdate(CalcServerResource resource) {

        // 如果目标服务器空闲
        // 且 localblockList 对应本地阻塞提交的

        String longTaskThreadPoolName = QingThreadPoolName.QING_LONG_TIME_TASK_HANDLER.name();

        // Only the long-time pool is considered. The peer's reported queue length for this session
        // is first recorded on the channel to that server. The method then stops if that peer
        // already queues tasks for this session, or if its long-time pool is at least 60 percent
        // busy: 6 running out of 10 gives 0.6 and stops, while 5 out of 10 goes on.
        ThreadResourceStatus threadResourceStatus = resource.getThreadResourceStatus(longTaskThreadPoolName);

        // A missing entry means the peer queues nothing for this session, and it is recorded as 0.
        Double remoteBlockSize = threadResourceStatus.getSessionBlockSize().get(sessionId);

        AbstractTaskChannel taskChannel = DistributeTaskMgr.getInstance().getTaskChannel(resource.getServerIp());
        if (null != taskChannel) {
            taskChannel.updateSessionBlockSize(sessionId, longTaskThreadPoolName, null == remoteBlockSize ? 0
                    : remoteBlockSize.intValue());
        }

        if (remoteBlockSize != null && remoteBlockSize > 0) {

            return;
        }

        int maxPoolSize = threadResourceStatus.getMaxSize();

        int currentSize = threadResourceStatus.getCurrentRunningSize();

        double ratio = currentSize * 1.0 / maxPoolSize;
        // 如果任务分配还是空闲
        if (ratio >= 0.6) {
            return;
        }

        List<AsynServerRequestInvokeTask> tasksToInvokeByRemote = null;
        // Only the selection from the queue happens under the monitor; the submissions below run
        // without it, so other calls on this session are not held up while they run.
        synchronized (this) {

            LinkedList<AsynServerRequestInvokeTask> tasksBlocked = threadWaitingTasks.get(longTaskThreadPoolName);

            if (null == tasksBlocked || tasksBlocked.isEmpty()) {

                return;
            }

            // 每次最多推送的阻塞任务数量
            int maxInvokeSize = SystemPropertyUtil.getInt("max.blocked.task.size.to.invoke.at.remote", 5);

            // 每次最多发送5个阻塞任务过去,
            tasksToInvokeByRemote = popUpBlockedTask(maxInvokeSize, tasksBlocked, resource.getServerIp());

        }

        // 这里为空，可能其它服务器空闲了，已经把任务给领【没有在等待队列】
        if (null != tasksToInvokeByRemote) {

            Iterator<AsynServerRequestInvokeTask> it = tasksToInvokeByRemote.iterator();

            while (it.hasNext()) {

                AsynServerRequestInvokeTask task = it.next();

                QingServiceAsynDispatcherModel dispatcherModel = task.getDispatcherModel();

                // The task is sent to the server that reported spare capacity, addressed by its
                // IP.
                RemoteSubmitState submitState = DistributeTaskMgr.getInstance().directExecuteTask(task.getContext(),
                        dispatcherModel, resource.getServerIp());

                // 提交成功,从等待任务删除
                if (submitState == RemoteSubmitState.SUCCEED) {

                    LogUtil.info("QingDistributeTask-- blocked task submit to remote server: " + resource.getServerIp()
                            + " succeed,task:" + task.getTaskDesc() + ",currentServer:"
                            + DistributeTaskMgr.getInstance().getLocalIp());

                    // Successful tasks are removed from this list, so what remains afterwards is
                    // exactly the set that the peer did not accept.
                    it.remove();
                    // 标识请求被迁移了
                    task.getInvokeContext().setReqMigrated(true);
                }
            }

            // 这时候，可能还有未执行到的任务丢到本地执行
            if (!tasksToInvokeByRemote.isEmpty()) {

                List<AsynServerRequestInvokeTask> failedSubmitTasks = tasksToInvokeByRemote;

                // 直接本地执行,因为放回等待队列，可能导致死循环,他例如，如果A机器执行任务，转发给B机器，但是B机器可能又把本地执行，阻塞在B机器没有调度资源给他，但是A机器，就是因为他远程才阻塞的
                // 如果本地都很繁忙，总是要有一个点，执行的
                for (AsynServerRequestInvokeTask task : failedSubmitTasks) {

                    // invokeDirect starts the task if a token is free; otherwise it re-queues the
                    // task and restarts its block time, which also restarts the 3 second retry
                    // window that popUpBlockedTask applies.
                    invokeDirect(task);
                }
            }
        }

    }

    /**
     * 弹出满足条件的阻塞任务
     * 
     * 条件如下 1. 任务不是要求本地执行的任务 2. 任务不是源自于目标服务器的任务 3. 任务没有尝试推送给目标服务器,或者能尝试推送,但是间隔大于一定的阈值,可能是目标机器上次资源不足
     * 4. 任务最多推送固定数量
     * 
     * @param size 最多推送数量
     * @param tasksBlocked
     * @return
     */
    private List<AsynServerRequestInvokeTask> popUpBlockedTask(int size,
            LinkedList<AsynServerRequestInvokeTask> tasksBlocked, String targetIp) {

        // Scans from the head so older tasks go first, removes each chosen task from the queue,
        // and stops after size picks or at the end of the queue; skipped tasks keep their place.
        // Must be called under the monitor. Example: with size 5 and a queue of 8 in which 2 came
        // from the target server, the first 5 other eligible tasks are taken.
        List<AsynServerRequestInvokeTask> tasksToDispatch = new ArrayList<AsynServerRequestInvokeTask>();

        Iterator<AsynServerRequestInvokeTask> iterator = tasksBlocked.iterator();

        int total = 0;

        while (iterator.hasNext() && total < size) {

            AsynServerRequestInvokeTask task = iterator.next();

            // 明确本地执行,直接过滤
            if (task.isNeedInvokeLocal()) {

                continue;
            }

            boolean isFromOriginalServer = targetIp.equals(task.getSourceServer());
            // 这台服务器是任务来源，直接本地执行
            // 特别是A机器的任务被转发到B机器，如果B机器retry分发给A,那么回陷入递归并且回死锁
            // 所以排除原来的机器任务就是没有资源依然阻塞
            if (isFromOriginalServer) {
                continue;
            }

            // 判断有没有推送到这台机器已经执行过
            boolean bExisted = task.getDispatcherModel().isInPreDispatchPaths(targetIp);

            // 有尝试过推送但是失败，重新发起转发不允许太频繁，否则导致频繁才推
            if (bExisted) {
                // A task whose dispatch path already includes the target is offered again only
                // after it has been blocked for at least 3 seconds, counted from its latest
                // addBlockedTask.
                long blockedTime = System.currentTimeMillis() - task.getBlockBeginTime();
                if (blockedTime < (3 * 1000)) {
                    continue;
                }
            }

            tasksToDispatch.add(task);

            iterator.remove();

            total++;

        }

        return tasksToDispatch;

    }

}
