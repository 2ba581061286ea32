package com.dornemex.bos.qing.publish.model;

/**
 * Kinds of operation limits kept for a publish. LONGER holds the bits of the operations that are switched off.
 */
public enum PublishOperTypeEnum {
	LONGER("0");

	private final String type;

	private PublishOperTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
