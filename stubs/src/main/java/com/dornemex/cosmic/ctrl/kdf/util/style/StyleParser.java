// Stand-in for the report engine's style text conversions.
package com.dornemex.cosmic.ctrl.kdf.util.style;

import java.awt.Color;

public class StyleParser {
	/**
	 * "#rrggbb", or null for no color.
	 */
	public static String colorToHex(Color color) {
		if (color == null) {
			return null;
		}
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}
}
