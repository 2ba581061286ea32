package com.dornemex.bos.qing.common.framework.manage;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext.CheckerName;
import com.dornemex.bos.qing.common.session.IGlobalQingSession;
import com.dornemex.bos.qing.common.session.QingSessionUtil;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Tracks async calls by client and call ID: which side (web or RPC server) still works on a call,
 * which calls were canceled, and the results waiting to be polled. The records live in the global
 * session store, so a poll on any server finds a result set on another; they expire after ten
 * minutes.
 */
public class ClientCallManager {

	/**
	 * A call counts as working this long after it was last marked alive by the health check.
	 */
	public static final long CALL_ALIVE_TIMEOUT = 30 * 1000L;

	private static final int RECORD_KEEP_MINUTES = 10;

	private static final String WORKING_KEY_PREFIX = "Qing.CallWorking-";
	private static final String RESULT_KEY_PREFIX = "Qing.CallResult-";
	private static final String CANCELED_KEY_PREFIX = "Qing.CallCanceled-";

	private static String getCallKey(String clientID, String callID) {
		return clientID + "|" + callID;
	}

	private static String getWorkingKey(CheckerName checkerName, String clientID, String callID) {
		return WORKING_KEY_PREFIX + checkerName.name() + "|" + getCallKey(clientID, callID);
	}

	private static IGlobalQingSession store() {
		return QingSessionUtil.getGlobalQingSessionImpl();
	}

	/**
	 * With onlyCheck false, a call not working on that side is marked working and false is
	 * returned, so a second call with the same IDs gets true. With onlyCheck true nothing is marked,
	 * and a call with no record counts as working.
	 */
	public static synchronized boolean isCallWorkingInServer(CheckerName checkerName, String clientID, String callID, boolean onlyCheck) {
		String key = getWorkingKey(checkerName, clientID, callID);
		long now = System.currentTimeMillis();
		String aliveTime = store().get(key);
		if (aliveTime == null && onlyCheck) {
			return true;
		}
		boolean isWorking = aliveTime != null && now - Long.parseLong(aliveTime) < CALL_ALIVE_TIMEOUT;
		if (!isWorking && !onlyCheck) {
			store().set(key, String.valueOf(now), RECORD_KEEP_MINUTES, TimeUnit.MINUTES);
		}
		return isWorking;
	}

	public static void markCallAlive(CheckerName checkerName, String clientID, String callID) {
		store().set(getWorkingKey(checkerName, clientID, callID), String.valueOf(System.currentTimeMillis()),
				RECORD_KEEP_MINUTES, TimeUnit.MINUTES);
	}

	public static void setCallResult(ServerRemoteCallMessage message) {
		store().set(RESULT_KEY_PREFIX + getCallKey(message.getClientID(), message.getCallID()),
				new String(message.toBytes(), StandardCharsets.UTF_8), RECORD_KEEP_MINUTES, TimeUnit.MINUTES);
	}

	/**
	 * Hands the result out once.
	 */
	public static ServerRemoteCallMessage getCallResult(String clientID, String callID) {
		String key = RESULT_KEY_PREFIX + getCallKey(clientID, callID);
		String json = store().get(key);
		if (json == null) {
			return null;
		}
		store().remove(key);
		ServerRemoteCallMessage message = new ServerRemoteCallMessage();
		message.fromJson(json);
		return message;
	}

	public static void cancelCall(String clientID, String callID) {
		store().set(CANCELED_KEY_PREFIX + getCallKey(clientID, callID), String.valueOf(System.currentTimeMillis()),
				RECORD_KEEP_MINUTES, TimeUnit.MINUTES);
	}

	public static boolean isCallCanceled(String clientID, String callID, QingContext qingContext) {
		return store().get(CANCELED_KEY_PREFIX + getCallKey(clientID, callID)) != null;
	}
}
