/*
 * Four business kinds; getBizType returns each constant's name unchanged.
 */
package com.dornemex.bos.qing.message.model;

public enum BizTypeEnum {
	HAND_OVER_NEWS, QUARTZ_NEWS, AUTHORIZED_NEWS, LAPP_SYNC_ROLE;

	public String getBizType() {
		return name();
	}
}
