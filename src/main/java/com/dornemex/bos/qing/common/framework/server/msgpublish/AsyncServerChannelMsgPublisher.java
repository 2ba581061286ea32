package com.dornemex.bos.qing.common.framework.server.msgpublish;

import com.dornemex.bos.qing.util.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Sends the actions of one client on a pool thread. The first action makes it ready to begin; once
 * its queue is empty it has succeeded, and when a run takes longer than the publish timeout the
 * unsent actions are left to a new publisher. Either way it then takes no more actions.
 */
public class AsyncServerChannelMsgPublisher implements Runnable {

	private static final long PUBLISH_TIMEOUT = 30 * 1000L;

	private String clientId;
	private IMsgPublisherListener listener;
	private LinkedList<MsgPublishAction> actions = new LinkedList<MsgPublishAction>();
	private boolean isOutOfDate = false;

	public AsyncServerChannelMsgPublisher(String clientId, IMsgPublisherListener listener) {
		this.clientId = clientId;
		this.listener = listener;
	}

	public void publishMsg(MsgPublishAction action) throws PublisherOutofDateException {
		boolean isFirst;
		synchronized (this) {
			if (isOutOfDate) {
				throw new PublisherOutofDateException();
			}
			isFirst = actions.isEmpty();
			actions.add(action);
		}
		if (isFirst) {
			listener.onPublisherStateChanged(clientId, MsgPublisherState.READY_BEGIN, this);
		}
	}

	public synchronized List<MsgPublishAction> getUnIgnoreableActions() {
		List<MsgPublishAction> result = new ArrayList<MsgPublishAction>(actions.size());
		for (MsgPublishAction action : actions) {
			if (!action.isIgnoreable()) {
				result.add(action);
			}
		}
		return result;
	}

	@Override
	public void run() {
		long beginTime = System.currentTimeMillis();
		MsgPublisherState endState = MsgPublisherState.PUBLISH_SUCCEED;
		while (true) {
			MsgPublishAction action;
			synchronized (this) {
				if (actions.isEmpty()) {
					isOutOfDate = true;
					break;
				}
				if (System.currentTimeMillis() - beginTime > PUBLISH_TIMEOUT) {
					isOutOfDate = true;
					endState = MsgPublisherState.PUBLISH_TIMEOUT;
					break;
				}
				action = actions.peekFirst();
			}
			try {
				action.publish();
			} catch (Exception e) {
				LogUtil.error("publish message to client " + clientId + " failed", e);
			}
			synchronized (this) {
				actions.removeFirst();
			}
		}
		listener.onPublisherStateChanged(clientId, endState, this);
	}
}
