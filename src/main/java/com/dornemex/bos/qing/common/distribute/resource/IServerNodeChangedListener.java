/*
 * Told about cluster membership: the set of other nodes on initialisation, and single IPs as nodes
 * are added or removed.
 */
package com.dornemex.bos.qing.common.distribute.resource;

import java.util.Set;

public interface IServerNodeChangedListener {

	void onServerInitialise(Set<String> otherServerNodes);

	void onServerAdd(String serverIp);

	void onServerRemove(String serverIp);
}
