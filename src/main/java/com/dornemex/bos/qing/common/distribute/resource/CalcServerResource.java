/*
 * Holds the latest load snapshot of one calculation server, with one thread-pool status per pool
 * name. Entries come either from Gson-decoded maps or from status objects built elsewhere. Every
 * method that touches the map is synchronized on the instance, so updates from the scheduler
 * thread and reads from dispatching threads do not interleave.
 */
package com.dornemex.bos.qing.common.distribute.resource;

import com.google.gson.internal.LinkedTreeMap;

import java.util.HashMap;
import java.util.Map;

/**
 * 一台计算服务器资源情况
 * 目前仅关注线程资源情况
 */
public class CalcServerResource {
    /**
     * Keyed by pool name; a later status for the same pool replaces the earlier one.
     */
    private Map<String, ThreadResourceStatus> threadResourceStatusMap = new HashMap<String, ThreadResourceStatus>();
    private String serverIp;

    public CalcServerResource(String serverIp) {
        this.serverIp = serverIp;
    }

    /**
     * Gson decodes JSON numbers inside generic maps as Double, so each count is cast to Double and
     * truncated to int. A missing count key ends in a NullPointerException on unboxing. The
     * per-session map is copied into a new HashMap, so the status does not share the decoded map.
     */
    public synchronized void fromMap(LinkedTreeMap<String, Object> mapData) {
        ThreadResourceStatus threadResourceStatus = new ThreadResourceStatus();
        threadResourceStatus.setThreadPoolName(String.valueOf(mapData.get("threadPoolName")));
        threadResourceStatus.setMaxSize(((Double) mapData.get("maxSize")).intValue());
        threadResourceStatus.setCurrentRunningSize(((Double) mapData.get("currentRunningSize")).intValue());
        Map<String, Double> eachSessionBlockSize = (Map<String, Double>) mapData.get("sessionBlockSize");
        Map<String, Double> copy = new HashMap<String, Double>(10);
        copy.putAll(eachSessionBlockSize);
        threadResourceStatus.setSessionBlockSize(copy);

        threadResourceStatusMap.put(threadResourceStatus.getThreadPoolName(), threadResourceStatus);
    }

    public synchronized void addThreadResourceStatus(ThreadResourceStatus threadResourceStatus) {
        threadResourceStatusMap.put(threadResourceStatus.getThreadPoolName(), threadResourceStatus);
    }

    public synchronized ThreadResourceStatus getThreadResourceStatus(String threadPoolName) {
        return threadResourceStatusMap.get(threadPoolName);
    }

    public String getServerIp() {
        return serverIp;
    }
}
