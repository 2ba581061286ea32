package com.dornemex.bos.qing.common.framework.server.task;

/**
 * Thrown by a service when the same work already runs and this call only waits for it; no reply is
 * made for such a call.
 */
public class DuplicatedWorkWaiting extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
