/*
 * Keeps one process-wide registry of per-session request state keyed by session id, guarded by
 * locking on the map itself. getOrCreateReqSession returns the existing session after refreshing
 * its touch time, or creates a new one. Before creating, it evicts at most one idle, non-busy
 * session if the map is at its size limit. The constructor schedules the instance as a delayed
 * task. Each run removes sessions that report they can be deleted, unregisters them from
 * ServerResourceMgr and schedules itself again.
 */
package com.dornemex.bos.qing.common.distribute.session;

import com.dornemex.bos.qing.common.distribute.resource.ServerResourceMgr;
import com.dornemex.bos.qing.common.thread.DelayedRunnable;
import com.dornemex.bos.qing.common.thread.GlobalScheduledExecutor;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserSessionMgr implements DelayedRunnable {

    /**
     * Soft cap on cached sessions, read once from a system property with default 1000; eviction in
     * getOrCreateReqSession only runs once the map has reached it.
     */
    private static final int MAX_SESSION_CACHE_SIZE = SystemPropertyUtil
            .getInt("qing.user.session.max.cache.size", 1000);

    /**
     * 每次任务阻塞时的线程池阻塞调整的步长
     */
    public static final int THREAD_POOL_MAX_USAGE_CHANGE_STEP_SIZE = SystemPropertyUtil
            .getInt("qing.threadpool.maxusage.change.step.size", 10);

    public static final int THREAD_POOL_DEFAULT_MAX_USAGE = SystemPropertyUtil
            .getInt("qing.threadpool.default.maxusage", 50);

    public static final int THREAD_POOL_DEFAULT_MIN_USAGE = SystemPropertyUtil
            .getInt("qing.threadpool.default.minusage", 30);



    /**
     * Eagerly created, so the periodic sweep is scheduled as soon as the class initializes.
     */
    private static final UserSessionMgr instance = new UserSessionMgr();

    // key=sessionId
    private Map<String, UserRequestSession> sessionMap = new HashMap<String, UserRequestSession>(10);

    private UserSessionMgr() {
        GlobalScheduledExecutor.schedule(this);
    }

    public static UserSessionMgr getInstance() {
        return instance;
    }

    public UserRequestSession getOrCreateReqSession(String sessionId) {
        synchronized (sessionMap) {
            UserRequestSession reqSession = sessionMap.get(sessionId);
            if (null == reqSession) {
                // Frees at most one slot: the scan stops at the first session idle for at least
                // 10000 ms whose closeIfNotBusy returns true; if none qualifies, the new session
                // is still added, so the map can grow past the cap.
                if (sessionMap.size() >= MAX_SESSION_CACHE_SIZE) {
                    Iterator<Map.Entry<String, UserRequestSession>> it = sessionMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, UserRequestSession> entry = it.next();
                        UserRequestSession session = entry.getValue();
                        long unAliveTime = System.currentTimeMillis() - session.getTouchTime();
                        // 10s没有访问过就认为可以回收
                        if (unAliveTime >= 10 * 1000) {
                            // 如果session是空闲的.可以回收
                            if (session.closeIfNotBusy()) {
                                it.remove();
                                break;
                            }
                        }
                    }

                }

                reqSession = new UserRequestSession(sessionId);
                sessionMap.put(sessionId, reqSession);
            } else {
                reqSession.touchMe();
            }
            return reqSession;
        }

    }

    public Map<String, Double> getSessionBlockSize(String threadPoolName) {
        // Copy the sessions under the lock and query block sizes outside it, so per-session calls
        // do not hold up session creation or the sweep.
        Set<UserRequestSession> tempSessions = new HashSet<UserRequestSession>(10);
        synchronized (sessionMap) {
            tempSessions.addAll(sessionMap.values());
        }
        Map<String, Double> sessionBlockSize = new HashMap<String, Double>(10);
        for (UserRequestSession requestSession : tempSessions) {
            int blockSize = requestSession.getBlockSize(threadPoolName);
            // Sessions with zero or negative counts for this pool are left out, so an empty result
            // means no session reported a block.
            if (blockSize <= 0) {
                continue;
            }
            sessionBlockSize.put(requestSession.getSessionId(), (double) blockSize);
        }
        return sessionBlockSize;
    }

    @Override
    public long getDelayTime() {
        return 60 * 1000;
    }

    @Override
    public void run() {
        List<UserRequestSession> deletedSessions = new ArrayList<UserRequestSession>(3);
        // Only the map removal happens under the lock; listener removal runs afterwards on the
        // collected list.
        synchronized (sessionMap) {
            Iterator<Map.Entry<String, UserRequestSession>> it = sessionMap.entrySet().iterator();
            while (it.hasNext()) {
                UserRequestSession requestSession = it.next().getValue();
                if (requestSession.isCanDel()) {
                    it.remove();
                    deletedSessions.add(requestSession);
                }
            }
        }
        for (UserRequestSession session : deletedSessions) {
            ServerResourceMgr.getInstance().removeResourceChangeListener(session);
        }
        // Schedules itself again so the sweep repeats every getDelayTime() milliseconds, which is
        // 60000 ms.
        GlobalScheduledExecutor.schedule(this);
    }
}
