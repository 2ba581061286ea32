package com.dornemex.bos.qing.macro.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A macro is written in SQL as ${uid}.
 */
public class MacroFormatHelper {

	private static final Pattern MACRO_PATTERN = Pattern.compile("\\$\\{([^${}]+)\\}");

	public static Matcher matcher(String sql) {
		return MACRO_PATTERN.matcher(sql);
	}

	/**
	 * The uid inside a macro, e.g. "${dept}" gives "dept".
	 */
	public static String format(String macro) {
		Matcher matcher = MACRO_PATTERN.matcher(macro);
		if (matcher.matches()) {
			return matcher.group(1).trim();
		}
		return macro;
	}
}
