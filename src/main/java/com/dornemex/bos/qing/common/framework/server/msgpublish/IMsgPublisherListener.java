/*
 * Told when a publisher is ready to begin, succeeds or times out.
 */
package com.dornemex.bos.qing.common.framework.server.msgpublish;

public interface IMsgPublisherListener {

	void onPublisherStateChanged(String clientId, MsgPublisherState state, AsyncServerChannelMsgPublisher publisher);
}
