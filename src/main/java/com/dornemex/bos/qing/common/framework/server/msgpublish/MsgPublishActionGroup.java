/*
 * Bundles several actions for one client into a single action that publishes them in list order.
 */
package com.dornemex.bos.qing.common.framework.server.msgpublish;

import java.util.List;

/**
 * Several actions for one client, sent in order.
 */
public class MsgPublishActionGroup extends MsgPublishAction {

	private List<MsgPublishAction> actions;

	public MsgPublishActionGroup(String clientId, List<MsgPublishAction> actions) {
		super(clientId);
		this.actions = actions;
	}

	@Override
	public void publish() throws Exception {
		// The first action that throws stops the rest, and its exception reaches the caller.
		for (MsgPublishAction action : actions) {
			action.publish();
		}
	}
}
