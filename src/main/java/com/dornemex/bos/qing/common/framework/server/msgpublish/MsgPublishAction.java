package com.dornemex.bos.qing.common.framework.server.msgpublish;

/**
 * One message to send to a client. An ignorable one is not sent again when its publisher times
 * out.
 */
public abstract class MsgPublishAction {

	private String clientId;

	public MsgPublishAction(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return clientId;
	}

	public boolean isIgnoreable() {
		return false;
	}

	public abstract void publish() throws Exception;
}
