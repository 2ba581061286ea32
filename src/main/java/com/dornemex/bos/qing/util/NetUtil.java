package com.dornemex.bos.qing.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetUtil {

	/**
	 * The setting qing.server.node when set (several servers on one machine each name their own,
	 * e.g. 127.0.0.1:8094); else the first IPv4 address of an interface that is up and not a
	 * loopback; the loopback address when there is none.
	 */
	public static String getLocalHostIp() {
		String node = SystemPropertyUtil.getString("qing.server.node");
		if (node != null && !node.trim().isEmpty()) {
			return node.trim();
		}
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				if (!networkInterface.isUp() || networkInterface.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (address.getAddress().length == 4 && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.warn("read local network interfaces failed", e);
		}
		return InetAddress.getLoopbackAddress().getHostAddress();
	}
}
