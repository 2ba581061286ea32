// Stand-in for the report engine's value-to-text writer of the html output.
package com.dornemex.cosmic.ctrl.kds.io.htm.serial;

import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;

public class Variant2String {
	public static String toString(Variant vt) {
		return vt == null ? "" : vt.toString();
	}
}
