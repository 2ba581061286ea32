package com.dornemex.bos.qing.util;

public class DateUtils {

	/**
	 * Seconds since the epoch.
	 */
	public static long currentTimeStamp() {
		return System.currentTimeMillis() / 1000L;
	}
}
