/*
 * Reported to the listener: ready on the first action, then success or timeout.
 */
package com.dornemex.bos.qing.common.framework.server.msgpublish;

public enum MsgPublisherState {
	READY_BEGIN, PUBLISH_SUCCEED, PUBLISH_TIMEOUT
}
