/*
 * Collects what is known about one monitored service: its type, IP and free key/value details. The
 * details keep insertion order, and adding an existing key replaces its value.
 */
package com.dornemex.bos.qing.monitor.model;

import java.util.LinkedHashMap;
import java.util.Map;

import com.dornemex.bos.qing.monitor.common.QingServiceType;

public class ServiceInfo {

	private QingServiceType serviceType;
	private String serviceIp;
	private Map<String, String> customInfo = new LinkedHashMap<String, String>();

	public void setServiceType(QingServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public void setServiceIp(String serviceIp) {
		this.serviceIp = serviceIp;
	}

	public void addCustomInfo(String key, String value) {
		customInfo.put(key, value);
	}
}
