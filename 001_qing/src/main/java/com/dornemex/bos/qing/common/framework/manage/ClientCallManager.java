package com.dornemex.bos.qing.common.framework.manage;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.model.server.ServerRemoteCallMessage;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext.CheckerName;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks async calls by client and call ID: which side (web or RPC server) still works on a call,
 * which calls were canceled, and the results waiting to be polled.
 */
public class ClientCallManager {

	/**
	 * A call counts as working this long after it was last marked alive by the health check.
	 */
	public static final long CALL_ALIVE_TIMEOUT = 30 * 1000L;

	private static final long RESULT_KEEP_TIME = 10 * 60 * 1000L;

	private static final Map<String, Long> workingCalls = new HashMap<String, Long>();

	private static final Map<String, ResultHolder> callResults = new HashMap<String, ResultHolder>();

	private static final Map<String, Long> canceledCalls = new HashMap<String, Long>();

	private static String getCallKey(String clientID, String callID) {
		return clientID + "|" + callID;
	}

	private static String getWorkingKey(CheckerName checkerName, String clientID, String callID) {
		return checkerName.name() + "|" + getCallKey(clientID, callID);
	}

	/**
	 * With onlyCheck false, a call not working on that side is marked working and false is
	 * returned, so a second call with the same IDs gets true. With onlyCheck true nothing is marked,
	 * and a call this server has no record of counts as working, since it may run elsewhere.
	 */
	public static boolean isCallWorkingInServer(CheckerName checkerName, String clientID, String callID, boolean onlyCheck) {
		String key = getWorkingKey(checkerName, clientID, callID);
		long now = System.currentTimeMillis();
		synchronized (workingCalls) {
			Long aliveTime = workingCalls.get(key);
			if (aliveTime == null && onlyCheck) {
				return true;
			}
			boolean isWorking = aliveTime != null && now - aliveTime < CALL_ALIVE_TIMEOUT;
			if (!isWorking && !onlyCheck) {
				workingCalls.put(key, now);
			}
			return isWorking;
		}
	}

	public static void markCallAlive(CheckerName checkerName, String clientID, String callID) {
		synchronized (workingCalls) {
			workingCalls.put(getWorkingKey(checkerName, clientID, callID), System.currentTimeMillis());
		}
	}

	public static void setCallResult(ServerRemoteCallMessage message) {
		synchronized (callResults) {
			callResults.put(getCallKey(message.getClientID(), message.getCallID()), new ResultHolder(message));
		}
	}

	/**
	 * Hands the result out once.
	 */
	public static ServerRemoteCallMessage getCallResult(String clientID, String callID) {
		ResultHolder holder;
		synchronized (callResults) {
			holder = callResults.remove(getCallKey(clientID, callID));
		}
		return holder == null ? null : holder.message;
	}

	public static void cancelCall(String clientID, String callID) {
		synchronized (canceledCalls) {
			canceledCalls.put(getCallKey(clientID, callID), System.currentTimeMillis());
		}
	}

	public static boolean isCallCanceled(String clientID, String callID, QingContext qingContext) {
		synchronized (canceledCalls) {
			return canceledCalls.containsKey(getCallKey(clientID, callID));
		}
	}

	/**
	 * Drops the records of calls that ended long ago and results nobody fetched in time.
	 */
	public static void clearExpired() {
		long now = System.currentTimeMillis();
		synchronized (workingCalls) {
			workingCalls.values().removeIf(aliveTime -> now - aliveTime >= RESULT_KEEP_TIME);
		}
		synchronized (callResults) {
			callResults.values().removeIf(holder -> now - holder.setTime >= RESULT_KEEP_TIME);
		}
		synchronized (canceledCalls) {
			canceledCalls.values().removeIf(cancelTime -> now - cancelTime >= RESULT_KEEP_TIME);
		}
	}

	private static class ResultHolder {
		private final ServerRemoteCallMessage message;
		private final long setTime = System.currentTimeMillis();

		private ResultHolder(ServerRemoteCallMessage message) {
			this.message = message;
		}
	}
}
