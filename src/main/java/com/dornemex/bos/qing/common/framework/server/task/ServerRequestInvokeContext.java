package com.dornemex.bos.qing.common.framework.server.task;

/**
 * One call being worked on, on the web side or on the RPC server. While its health check runs the
 * call counts as working in ClientCallManager.
 */
public class ServerRequestInvokeContext {

	public enum CheckerName {
		Web, RPCServer
	}

	private static final ThreadLocal<ServerRequestInvokeContext> CURRENT = new ThreadLocal<ServerRequestInvokeContext>();

	private static final ThreadLocal<AsynServerRequestInvokeTask> CURRENT_TASK = new ThreadLocal<AsynServerRequestInvokeTask>();

	private final CheckerName checkerName;
	private final String clientID;
	private final String callID;
	private volatile boolean isHealthCheckStopped = false;
	private volatile boolean isReqMigrated = false;

	public ServerRequestInvokeContext(CheckerName checkerName, String appId, String clientID, String callID) {
		this.checkerName = checkerName;
		this.clientID = clientID;
		this.callID = callID;
	}

	public static void setThreadLocal(ServerRequestInvokeContext context) {
		CURRENT.set(context);
	}

	public static void setAsynServerRequestTL(AsynServerRequestInvokeTask task) {
		CURRENT_TASK.set(task);
	}

	public static ServerRequestInvokeContext get() {
		return CURRENT.get();
	}

	public static void removeThreadLocal() {
		CURRENT.remove();
		CURRENT_TASK.remove();
	}

	/**
	 * The client ID of the call running on this thread, or null.
	 */
	public static String staticGetClientID() {
		ServerRequestInvokeContext context = CURRENT.get();
		return context == null ? null : context.getClientID();
	}

	public CheckerName getCheckerName() {
		return checkerName;
	}

	public String getClientID() {
		return clientID;
	}

	public String getCallID() {
		return callID;
	}

	public void stopHealthCheck() {
		this.isHealthCheckStopped = true;
	}

	public boolean isHealthCheckStopped() {
		return isHealthCheckStopped;
	}

	public void setReqMigrated(boolean isReqMigrated) {
		this.isReqMigrated = isReqMigrated;
		if (isReqMigrated) {
			stopHealthCheck();
		}
	}

	/**
	 * A call that moved to another server does not count towards this server's costs.
	 */
	public boolean isNeedCalcCosts() {
		return !isReqMigrated;
	}
}
