package com.dornemex.bos.qing.common.i18n;

import com.dornemex.bos.qing.common.context.QingContext;

/**
 * Multi-language texts by key and project. No translation bundles ship, so each key resolves to
 * the default text the caller gives.
 */
public class Messages {

	public enum ProjectName {
		MSERVICE_QING, QING_SHARED_WEBACTIONS
	}

	public static String getMLS(QingContext context, String key, String defaultText, ProjectName projectName) {
		return defaultText;
	}
}
