/*
 * Routes publish actions to one AsyncServerChannelMsgPublisher per client ID, creating it on
 * demand and keeping it in a shared map guarded by synchronizing on that map. Each publisher gets
 * a PublisherStateListener that reacts to its state changes. When the publisher is ready, the
 * listener submits it to the short-task thread pool. On success it removes the publisher from the
 * map. On timeout it removes the publisher and resubmits its un-ignorable actions as a group.
 */
package com.dornemex.bos.qing.common.framework.server.msgpublish;

import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SvrMsgPublishThreadPool {
	
	/**
	 * Keyed by client ID. It is a plain HashMap, so every read and write goes through
	 * synchronized(publisherMap).
	 */
	private static Map<String, AsyncServerChannelMsgPublisher> publisherMap = new HashMap<>();
	
	public static void submitPublish(MsgPublishAction msgPublishAction){
		boolean exitFlag = false;
		// Spins until some publisher accepts the action. It only makes progress if an out-of-date
		// publisher has been removed from the map, otherwise getOrCreatePublisher would keep
		// returning the same one.
		while(!exitFlag){
			AsyncServerChannelMsgPublisher publisher = getOrCreatePublisher(msgPublishAction);
			try{
				publisher.publishMsg(msgPublishAction);
				exitFlag = true;
			}catch(PublisherOutofDateException e){
				//当前publisher已过期，无法再添加发布消息，下一次循环重新获取publisher后再尝试
			}
		}
	}
	
	private static AsyncServerChannelMsgPublisher getOrCreatePublisher(MsgPublishAction msgPublishAction){
		AsyncServerChannelMsgPublisher publisher;
		//这里加锁保证了同一个时刻只有唯一一个AsyncServerChannelMsgPublisher存在当前map中，也保证了当AsyncServerChannelMsgPublisher发布成功以后，同一时刻
		//AsyncServerChannelMsgPublisher出现在当前map中，下一时刻就不在该map中
		synchronized(publisherMap){
			publisher = publisherMap.get(msgPublishAction.getClientId());
			if(null == publisher){
				publisher = new AsyncServerChannelMsgPublisher(msgPublishAction.getClientId(),new PublisherStateListener());
				publisherMap.put(msgPublishAction.getClientId(),publisher);
			}
		}
		return publisher;
	}
	
	/**
	 * Drives the publisher lifecycle from state callbacks. States other than the three handled
	 * here are ignored.
	 */
	private static class PublisherStateListener implements IMsgPublisherListener{

		@Override
		public void onPublisherStateChanged(String clientId, MsgPublisherState result,AsyncServerChannelMsgPublisher publisher) {
			switch(result){
			case READY_BEGIN:
				ThreadPoolManage.submit(ThreadPoolManage.QingThreadPoolName.QING_SHORT_TIME_TASK_HANDLER,publisher);
				break;
			case PUBLISH_SUCCEED:
				synchronized(publisherMap){
					publisherMap.remove(clientId);
				}
				break;
			// The resubmission runs while this thread already holds the map lock. Java monitors
			// are reentrant, so the nested lock in getOrCreatePublisher does not deadlock. Because
			// the remove happened first, that call creates a fresh publisher instead of handing
			// back the timed-out one.
			case PUBLISH_TIMEOUT:
				synchronized(publisherMap){
					//先移除在重新发布，否则第二个publisher可能已经被加进来了
					publisherMap.remove(clientId);
					List<MsgPublishAction> unExecuteActions = publisher.getUnIgnoreableActions();
					MsgPublishActionGroup actionGroup = new MsgPublishActionGroup(clientId,unExecuteActions);
					submitPublish(actionGroup);
				}
				break;
			default:
				break;
			}
		}
		
	}
	
}
