package com.dornemex.bos.qing.common.framework.server.task;

/**
 * The client and call IDs of the async request being accepted on this thread.
 */
public class AsyncReqInvokeContext {

	private static final ThreadLocal<AsyncReqInvokeContext> CURRENT = new ThreadLocal<AsyncReqInvokeContext>();

	private String callId;
	private String clientID;

	public static void setThreadLocal(AsyncReqInvokeContext context) {
		CURRENT.set(context);
	}

	public static void removeThreadLocal() {
		CURRENT.remove();
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}
}
