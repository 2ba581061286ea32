/*
 * Serializable reply bean one server sends about a task: the session, the pool name, a state code,
 * per-key waiting counts, the sender and its running task count.
 */
package com.dornemex.bos.qing.common.distribute.task;

import java.io.Serializable;
import java.util.Map;

/**
 * A remote server's word on a task: state 0 accepted, 1 begun, 2 finished, 3 blocked, with how busy
 * that server's pool is.
 */
public class TaskResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String sessionId;
	private String threadPoolName;
	/**
	 * Holds the codes 0 to 3 listed on the class; the setter stores any int without checking that
	 * range.
	 */
	private int stateCode;
	/**
	 * Waiting task counts keyed by string; null unless a map is set, and the reference is kept as
	 * given.
	 */
	private Map<String, Integer> threadWaitingTaskInSession;
	/**
	 * Names the responding server so the receiver can tie the load figures below to it.
	 */
	private String remoteServer;
	/**
	 * Running task count in that server's pool, as reported in this response; 0 when never set.
	 */
	private int currentRunningSize;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getThreadPoolName() {
		return threadPoolName;
	}

	public void setThreadPoolName(String threadPoolName) {
		this.threadPoolName = threadPoolName;
	}

	public int getStateCode() {
		return stateCode;
	}

	public void setStateCode(int stateCode) {
		this.stateCode = stateCode;
	}

	public Map<String, Integer> getThreadWaitingTaskInSession() {
		return threadWaitingTaskInSession;
	}

	public void setThreadWaitingTaskInSession(Map<String, Integer> threadWaitingTaskInSession) {
		this.threadWaitingTaskInSession = threadWaitingTaskInSession;
	}

	public String getRemoteServer() {
		return remoteServer;
	}

	public void setRemoteServer(String remoteServer) {
		this.remoteServer = remoteServer;
	}

	public int getCurrentRunningSize() {
		return currentRunningSize;
	}

	public void setCurrentRunningSize(int currentRunningSize) {
		this.currentRunningSize = currentRunningSize;
	}
}
