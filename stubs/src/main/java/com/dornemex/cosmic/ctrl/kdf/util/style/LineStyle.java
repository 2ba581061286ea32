// Stand-in for the report engine's border line style: a name and a width in pixels.
package com.dornemex.cosmic.ctrl.kdf.util.style;

import java.io.Serializable;

public class LineStyle implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final LineStyle NULL_LINE = new LineStyle("Null", 0);

	private final String name;
	private final int width;

	public LineStyle(String name, int width) {
		this.name = name;
		this.width = width;
	}

	public String getName() {
		return name;
	}

	public int getWidth() {
		return width;
	}

	@Override
	public int hashCode() {
		return name.hashCode() * 31 + width;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LineStyle && ((LineStyle) obj).name.equals(name) && ((LineStyle) obj).width == width;
	}
}
