/*
 * Enum of two service kinds, with no fields or methods.
 */
package com.dornemex.bos.qing.monitor.common;

public enum QingServiceType {
	CALCULATE, REDIS
}
