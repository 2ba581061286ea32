// Stand-in for the report engine's string helpers (com.dornemex.bos.datawizard.edd.ctrlreport.util.ExtStringUtil).
package com.dornemex.bos.datawizard.edd.ctrlreport.util;

public class ExtStringUtil {

	/**
	 * Replaces every occurrence of the literal text (no pattern).
	 */
	public static String replace(String text, String from, String to) {
		return text == null ? null : text.replace(from, to);
	}
}
