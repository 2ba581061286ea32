// Stand-in for the report engine's grid line: color, pen style and line style.
package com.dornemex.cosmic.ctrl.kds.model.struct.borders;

import com.dornemex.cosmic.ctrl.kdf.util.style.LineStyle;
import com.dornemex.cosmic.ctrl.kdf.util.style.PenStyle;

import java.awt.Color;
import java.io.Serializable;

public class Border implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Color color;
	private final PenStyle penStyle;
	private final LineStyle lineStyle;

	public Border(Color color, PenStyle penStyle, LineStyle lineStyle) {
		this.color = color;
		this.penStyle = penStyle;
		this.lineStyle = lineStyle;
	}

	public Color getColor() {
		return color;
	}

	public PenStyle getPenStyle() {
		return penStyle;
	}

	public LineStyle getLineStyle() {
		return lineStyle;
	}
}
