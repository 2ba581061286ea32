// Stand-in for the report engine's text triangle of a diagonal header.
package com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle;

import com.dornemex.cosmic.ctrl.kdf.util.style.Style;

import java.io.Serializable;

public class TriangleInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text;
	private boolean lean;
	private Style style;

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
