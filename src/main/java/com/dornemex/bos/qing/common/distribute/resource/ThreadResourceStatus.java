/*
 * Mutable bean for one thread pool's capacity and load, with a getter and a setter for each field
 * and no synchronization.
 */
package com.dornemex.bos.qing.common.distribute.resource;

import java.util.Map;

/**
 * How busy one thread pool of a server is, published as JSON with these field names.
 */
public class ThreadResourceStatus {

	private String threadPoolName;
	/**
	 * Both counts are primitive ints, so a status built without setting them reports 0.
	 */
	private int maxSize;
	private int currentRunningSize;
	/**
	 * Per-key load figures held as Double; null until a map is set, and the map reference is
	 * stored and returned as is.
	 */
	private Map<String, Double> sessionBlockSize;

	public String getThreadPoolName() {
		return threadPoolName;
	}

	public void setThreadPoolName(String threadPoolName) {
		this.threadPoolName = threadPoolName;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getCurrentRunningSize() {
		return currentRunningSize;
	}

	public void setCurrentRunningSize(int currentRunningSize) {
		this.currentRunningSize = currentRunningSize;
	}

	public Map<String, Double> getSessionBlockSize() {
		return sessionBlockSize;
	}

	public void setSessionBlockSize(Map<String, Double> sessionBlockSize) {
		this.sessionBlockSize = sessionBlockSize;
	}
}
