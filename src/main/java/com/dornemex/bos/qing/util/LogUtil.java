/*
 * Static helpers that pass messages and throwables to the single log4j logger named "qing", so
 * every caller shares that logger's level and appenders.
 */
package com.dornemex.bos.qing.util;

import org.apache.log4j.Logger;

public class LogUtil {

	private static final Logger LOGGER = Logger.getLogger("qing");

	public static void info(String message) {
		LOGGER.info(message);
	}

	public static void warn(String message) {
		LOGGER.warn(message);
	}

	public static void warn(String message, Throwable e) {
		LOGGER.warn(message, e);
	}

	public static void error(String message) {
		LOGGER.error(message);
	}

	public static void error(String message, Throwable e) {
		LOGGER.error(message, e);
	}
}
