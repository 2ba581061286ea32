// Stand-in for the report engine's text triangle of a diagonal header.
package com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle;

import com.dornemex.cosmic.ctrl.kdf.util.style.Style;

import java.io.Serializable;

public class TriangleInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String text;
	private final boolean lean;
	private final Style style;

	public TriangleInfo(String text, boolean lean, Style style) {
		this.text = text;
		this.lean = lean;
		this.style = style;
	}

	public String getText() {
		return text;
	}

	public boolean isLean() {
		return lean;
	}

	public Style getStyle() {
		return style;
	}
}
