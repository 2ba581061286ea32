// Stand-in for the hosting platform's language enum: the languages a request can carry, each with
// its locale. (kd.bos.lang.Lang).
package kd.bos.lang;

import java.util.Locale;

public enum Lang {
	zh_CN(Locale.SIMPLIFIED_CHINESE), zh_TW(Locale.TRADITIONAL_CHINESE), en_US(Locale.US);

	private final Locale locale;

	Lang(Locale locale) {
		this.locale = locale;
	}

	public Locale getLocale() {
		return locale;
	}

	public static Lang from(String name) {
		for (Lang lang : values()) {
			if (lang.name().equalsIgnoreCase(name) || lang.locale.toString().equalsIgnoreCase(name)) {
				return lang;
			}
		}
		return zh_CN;
	}
}
