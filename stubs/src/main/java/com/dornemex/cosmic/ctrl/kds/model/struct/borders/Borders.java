// Stand-in for the report engine's border grid of a sheet: the vertical line right of a cell and the horizontal line below it.
package com.dornemex.cosmic.ctrl.kds.model.struct.borders;

import com.dornemex.cosmic.ctrl.kdf.util.style.LineStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.PenStyle;

import java.awt.Color;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Borders implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Border defaultBorder = new Border(Color.BLACK, PenStyle.PS_SOLID, LineStyle.NULL_LINE);
	private final Map<String, Border> lines = new HashMap<String, Border>();

	private static String key(int row, int col, boolean vertical) {
		return row + ":" + col + (vertical ? ":v" : ":h");
	}

	/**
	 * The line right of (vertical) or below the cell; the shared default border where none is
	 * drawn, so equal undrawn lines are the same object.
	 */
	public Border getCellBorder(int row, int col, boolean vertical) {
		Border b = lines.get(key(row, col, vertical));
		return b == null ? defaultBorder : b;
	}

	public Border getSetBorder(int row, int col, boolean vertical) {
		return lines.get(key(row, col, vertical));
	}

	public Border getDefaultBorder() {
		return defaultBorder;
	}
}
