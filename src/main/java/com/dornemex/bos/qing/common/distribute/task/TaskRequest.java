/*
 * Serializable envelope that carries a dispatched task between servers: the sending server plus
 * the task model. The session context is transient, so it is not serialized and is present only on
 * the node that set it.
 */
package com.dornemex.bos.qing.common.distribute.task;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.model.QingServiceAsynDispatcherModel;

import java.io.Serializable;

public class TaskRequest implements Serializable{

	private String fromServer;
	//在分布式网络内，任务是在这里流转的。
	private QingServiceAsynDispatcherModel taskModel;
	
	//----------------------任务所涉及的会话信息
	private transient QingContext qingContext;
	/**
	 * Null on a receiving node after deserialization; TimeoutTaskReExecutor reads it on the
	 * publishing node.
	 */
	public QingContext getQingContext() {
		return qingContext;
	}
	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}
	
	//------------------------------------------
	
	public String getFromServer() {
		return fromServer;
	}

	public void setFromServer(String fromServer) {
		this.fromServer = fromServer;
	}

	public QingServiceAsynDispatcherModel getTaskModel() {
		return taskModel;
	}

	public void setTaskModel(QingServiceAsynDispatcherModel taskModel) {
		this.taskModel = taskModel;
	}
}
