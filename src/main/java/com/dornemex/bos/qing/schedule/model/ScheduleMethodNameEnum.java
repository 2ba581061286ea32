/*
 * Schedule method kinds, whose method name string is the constant name itself.
 */
package com.dornemex.bos.qing.schedule.model;

public enum ScheduleMethodNameEnum {
	PUSH_EXECUTE, EMAIL_PUBLISH_EXECUTE, UPDATE_LAPP_THUMBNAIL, EXTRACT_THEME_DATA;

	public String getScheduleMethodName() {
		return name();
	}
}
