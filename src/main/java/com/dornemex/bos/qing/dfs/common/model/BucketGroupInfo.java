/*
 * Holds a bucket group's name, server IP and three file paths as a plain bean.
 */
package com.dornemex.bos.qing.dfs.common.model;

public class BucketGroupInfo {

	private String name;
	private String serverIp;
	private String clientFilePath;
	/**
	 * Nothing in this class assigns this field or serverNFSFilePath, so both read null unless
	 * something outside the class sets them.
	 */
	private String serverFilePath;
	private String serverNFSFilePath;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getClientFilePath() {
		return clientFilePath;
	}

	public void setClientFilePath(String clientFilePath) {
		this.clientFilePath = clientFilePath;
	}

	public String getServerFilePath() {
		return serverFilePath;
	}

	public String getServerNFSFilePath() {
		return serverNFSFilePath;
	}
}
