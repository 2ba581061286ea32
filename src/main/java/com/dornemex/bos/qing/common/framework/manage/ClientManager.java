package com.dornemex.bos.qing.common.framework.manage;

import com.dornemex.bos.qing.common.context.QingContext;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the clients that have been closed, so work for them can be skipped.
 */
public class ClientManager {

	private static final Set<String> closedClients = new HashSet<String>();

	public static void closeClient(String clientID) {
		synchronized (closedClients) {
			closedClients.add(clientID);
		}
	}

	/**
	 * With forget true, a closed client is forgotten after this check.
	 */
	public static boolean isClientClosed(String clientID, boolean forget, QingContext qingContext) {
		synchronized (closedClients) {
			return forget ? closedClients.remove(clientID) : closedClients.contains(clientID);
		}
	}
}
