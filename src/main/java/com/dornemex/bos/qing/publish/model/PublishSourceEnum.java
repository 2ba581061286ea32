/*
 * Publish sources. Stored FSOURCE text must match a constant name exactly, because PublishInfoDao
 * reads it with valueOf.
 */
package com.dornemex.bos.qing.publish.model;

public enum PublishSourceEnum {
	subject, bill, dashboard, extreport
}
