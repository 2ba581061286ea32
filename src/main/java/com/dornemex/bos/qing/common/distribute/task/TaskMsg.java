package com.dornemex.bos.qing.common.distribute.task;

/**
 * The serialized bytes of a task event, as a channel sends them.
 */
public class TaskMsg {

	private byte[] data;

	public TaskMsg(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}
}
