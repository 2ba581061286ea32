package com.dornemex.bos.qing.common.distribute.task;

import java.io.Serializable;

/**
 * What travels between servers: a submitted task (a TaskRequest) or a response about it (a
 * TaskResponse).
 */
public class TaskEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private TaskEventType eventType;
	private String taskId;
	private Object data;

	public TaskEventType getEventType() {
		return eventType;
	}

	public void setEventType(TaskEventType eventType) {
		this.eventType = eventType;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
