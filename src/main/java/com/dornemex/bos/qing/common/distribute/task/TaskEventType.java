/*
 * SUBMIT marks a TaskEvent carrying a task request; RESPONSE marks one carrying a TaskResponse.
 */
package com.dornemex.bos.qing.common.distribute.task;

public enum TaskEventType {
	SUBMIT, RESPONSE
}
