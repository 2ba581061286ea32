/*
 * Null-tolerant checks for empty and blank strings, array joining, and Base64 conversion of
 * strings through their UTF-8 bytes.
 */
package com.dornemex.bos.qing.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean isBlank(String str) {
		// Blank means null, or text made only of characters that trim removes, such as spaces and
		// tabs.
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static String join(Object[] array, char separator) {
		return join(array, String.valueOf(separator));
	}

	/**
	 * A null element adds nothing but keeps its separator: joining a, null, b with ',' gives
	 * "a,,b".
	 */
	public static String join(Object[] array, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			if (array[i] != null) {
				sb.append(array[i]);
			}
		}
		return sb.toString();
	}

	public static String encodeToBase64String(String str) {
		return Base64.encodeBase64String(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String decodeBase64ToString(String str) {
		return new String(Base64.decodeBase64(str), StandardCharsets.UTF_8);
	}
}
