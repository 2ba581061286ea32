/*
 * Mutable settings bean. MonitorBrokerAutoDeployer reads its directories and cluster name from it,
 * then serializes the whole object with JsonUtil into the deploy file.
 */
package com.dornemex.bos.qing.monitor;

import java.util.List;

import com.dornemex.bos.qing.monitor.model.ServiceInfo;

public class BrokerDeployConfig {

	private boolean leaderCandidater;
	private boolean ipFixed;
	private String localIp;
	private List<ServiceInfo> monitoredServiceInfos;
	private String masterRestApiUrl;
	private String clusterName;
	/**
	 * pkgTmpDir and deployPath must be set before deploying, because a null path makes new File
	 * throw NullPointerException in the deployer.
	 */
	private String pkgTmpDir;
	private String deployPath;

	public void setLeaderCandidater(boolean leaderCandidater) {
		this.leaderCandidater = leaderCandidater;
	}

	public void setIpFixed(boolean ipFixed) {
		this.ipFixed = ipFixed;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public void setMonitoredServiceInfos(List<ServiceInfo> monitoredServiceInfos) {
		this.monitoredServiceInfos = monitoredServiceInfos;
	}

	public void setMasterRestApiUrl(String masterRestApiUrl) {
		this.masterRestApiUrl = masterRestApiUrl;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getPkgTmpDir() {
		return pkgTmpDir;
	}

	public void setPkgTmpDir(String pkgTmpDir) {
		this.pkgTmpDir = pkgTmpDir;
	}

	public String getDeployPath() {
		return deployPath;
	}

	public void setDeployPath(String deployPath) {
		this.deployPath = deployPath;
	}
}
