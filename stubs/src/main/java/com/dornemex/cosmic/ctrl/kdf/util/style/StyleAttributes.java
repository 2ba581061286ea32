// Stand-in for the report engine's editable style attributes, filled before a Style is made from them.
package com.dornemex.cosmic.ctrl.kdf.util.style;

import java.awt.Color;

public class StyleAttributes extends ShareStyleAttributes {
	private static final long serialVersionUID = 1L;

	public boolean isFull() {
		for (Object o : attrs) {
			if (o == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies the first bitCount attributes of ssa: all of them when override is set, otherwise
	 * only into slots still unset. A null ssa adds nothing.
	 */
	public void append(ShareStyleAttributes ssa, boolean override, int bitCount) {
		if (ssa == null) {
			return;
		}
		int n = Math.min(bitCount, ATTRS_COUNT);
		for (int i = 0; i < n; i++) {
			Object v = ssa.attrs[i];
			if (v != null && (override || attrs[i] == null)) {
				attrs[i] = v;
			}
		}
	}

	public boolean hasBorder(Styles.Position pos) {
		return attrs[borderIndex(pos, 0)] != null || attrs[borderIndex(pos, 1)] != null
				|| attrs[borderIndex(pos, 2)] != null;
	}

	public void setBorderColor(Styles.Position pos, Color color) {
		attrs[borderIndex(pos, 0)] = color;
	}

	public void setBorderPenStyle(Styles.Position pos, PenStyle penStyle) {
		attrs[borderIndex(pos, 1)] = penStyle;
	}

	public void setBorderLineStyle(Styles.Position pos, LineStyle lineStyle) {
		attrs[borderIndex(pos, 2)] = lineStyle;
	}
}
