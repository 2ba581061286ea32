/*
 * Holds the state of one bucket group on one server: group name, server IP, file path, NFS file
 * path and a mount state string. Only the group name and the mount state can be read back. The
 * mount state is free text and no values are checked.
 */
package com.dornemex.bos.qing.monitor.model.dfs;

public class BucketGroupStateInfo {

	private String groupName;
	private String serverIp;
	private String serverFilePath;
	private String serverNFSFilePath;
	private String mountState;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public void setServerFilePath(String serverFilePath) {
		this.serverFilePath = serverFilePath;
	}

	public void setServerNFSFilePath(String serverNFSFilePath) {
		this.serverNFSFilePath = serverNFSFilePath;
	}

	public String getMountState() {
		return mountState;
	}

	public void setMountState(String mountState) {
		this.mountState = mountState;
	}
}
