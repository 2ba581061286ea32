package com.dornemex.bos.qing.common.i18n;

import java.util.Locale;

/**
 * Maps a request locale to the locale whose resource bundles the pages ship: simplified Chinese,
 * traditional Chinese or English.
 */
public class LanguageManager {

	public static Locale demoteForBundle(Locale locale) {
		if (locale == null) {
			return Locale.SIMPLIFIED_CHINESE;
		}
		if ("zh".equals(locale.getLanguage())) {
			String country = locale.getCountry();
			if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
				return Locale.TRADITIONAL_CHINESE;
			}
			return Locale.SIMPLIFIED_CHINESE;
		}
		return Locale.US;
	}
}
