// Stand-in for the report engine's boxed-value cache.
package com.dornemex.cosmic.ctrl.extcommon.util;

public class ObjectCache {
	public static Integer getInteger(int value) {
		return Integer.valueOf(value);
	}
}
