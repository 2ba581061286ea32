// Stand-in for the report engine's UI string helper.
package com.dornemex.cosmic.ctrl.swing;

public class StringUtils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
