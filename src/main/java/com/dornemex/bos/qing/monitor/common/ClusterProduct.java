/*
 * Enum with a single constant and no other members.
 */
package com.dornemex.bos.qing.monitor.common;

public enum ClusterProduct {
	COSMIC
}
