/*
 * Reads JVM system properties. Each typed getter returns the default when the value is missing or
 * blank, and otherwise parses the trimmed text.
 */
package com.dornemex.bos.qing.util;

public class SystemPropertyUtil {

	public static String getString(String key) {
		return System.getProperty(key);
	}

	public static String getString(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		String value = System.getProperty(key);
		// Text that is not a number throws NumberFormatException instead of falling back to the
		// default.
		return value == null || value.trim().isEmpty() ? defaultValue : Integer.parseInt(value.trim());
	}

	public static long getLong(String key, long defaultValue) {
		String value = System.getProperty(key);
		return value == null || value.trim().isEmpty() ? defaultValue : Long.parseLong(value.trim());
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = System.getProperty(key);
		// Any text other than "true", in any letter case, gives false rather than the default.
		return value == null || value.trim().isEmpty() ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
