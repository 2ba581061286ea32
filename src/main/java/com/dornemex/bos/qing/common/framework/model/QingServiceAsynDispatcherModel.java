package com.dornemex.bos.qing.common.framework.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * One async call, named by the client and call IDs. It travels to other servers when the task is
 * distributed, and counts how often that happened.
 */
public class QingServiceAsynDispatcherModel extends QingServiceSynDispatcherModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String clientID;
	private String callID;
	private int dispatchCount;
	private boolean sizeTooBig;
	private String sourceServer;
	private Set<String> preDispatchPaths = new HashSet<String>(3);

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getCallID() {
		return callID;
	}

	public void setCallID(String callID) {
		this.callID = callID;
	}

	public int getDispatchCount() {
		return dispatchCount;
	}

	public void setDispatchCount(int dispatchCount) {
		this.dispatchCount = dispatchCount;
	}

	public boolean isSizeTooBig() {
		return sizeTooBig;
	}

	public void setSizeTooBig(boolean sizeTooBig) {
		this.sizeTooBig = sizeTooBig;
	}

	public String getSourceServer() {
		return sourceServer;
	}

	public boolean isInPreDispatchPaths(String serverIp) {
		return preDispatchPaths.contains(serverIp);
	}
}
