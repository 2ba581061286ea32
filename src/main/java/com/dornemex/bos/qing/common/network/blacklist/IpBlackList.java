package com.dornemex.bos.qing.common.network.blacklist;

import com.dornemex.bos.qing.util.SystemPropertyUtil;

/**
 * Database hosts that may not be connected to, from the comma-separated setting qing.db.blacklist
 * (none by default).
 */
public class IpBlackList {

	private static final IpBlackList INSTANCE = new IpBlackList();

	private IpBlackList() {
	}

	public static IpBlackList getInstance() {
		return INSTANCE;
	}

	public boolean isInDbBlackList(String address) {
		String hosts = SystemPropertyUtil.getString("qing.db.blacklist");
		if (address == null || hosts == null) {
			return false;
		}
		for (String host : hosts.split(",")) {
			if (host.trim().equalsIgnoreCase(address.trim())) {
				return true;
			}
		}
		return false;
	}
}
