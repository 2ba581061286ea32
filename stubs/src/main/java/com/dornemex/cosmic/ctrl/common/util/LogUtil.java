// Stand-in for the report engine's logger lookup.
package com.dornemex.cosmic.ctrl.common.util;

import org.apache.log4j.Logger;

public class LogUtil {
	public static Logger getPackageLogger(Class<?> clazz) {
		return Logger.getLogger(clazz.getPackage() == null ? clazz.getName() : clazz.getPackage().getName());
	}
}
