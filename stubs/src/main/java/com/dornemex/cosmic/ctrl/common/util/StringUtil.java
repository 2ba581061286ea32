// Stand-in for the report engine's string helper.
package com.dornemex.cosmic.ctrl.common.util;

public class StringUtil {
	public static boolean isEmptyString(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * True for a plain decimal number such as "12", "-3.5" or "43831.25".
	 */
	public static boolean isNumber(String s) {
		return s != null && s.matches("[-+]?(\\d+(\\.\\d*)?|\\.\\d+)");
	}
}
