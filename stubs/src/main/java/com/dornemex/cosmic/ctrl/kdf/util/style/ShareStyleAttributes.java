// Stand-in for the report engine's shared style attributes: one slot per attribute, null while unset.
package com.dornemex.cosmic.ctrl.kdf.util.style;

import java.io.Serializable;
import java.util.Arrays;

public class ShareStyleAttributes implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int FONT_NAME = 0;
	public static final int FONT_SIZE = 1;
	public static final int BOLD = 2;
	public static final int ITALIC = 3;
	public static final int UNDERLINE = 4;
	public static final int STRIKE_THROUGH = 5;
	public static final int FONT_COLOR = 6;
	public static final int BACKGROUND = 7;
	public static final int HORIZONTAL_ALIGN = 8;
	public static final int VERTICAL_ALIGN = 9;
	public static final int WRAP_TEXT = 10;
	public static final int INDENTATION = 11;
	public static final int ROTATION = 12;
	/** border color, pen style and line style: three slots per position, in Styles.Position order */
	public static final int BORDER_BASE = 13;
	public static final int ATTRS_COUNT = BORDER_BASE + 3 * 4;

	protected final Object[] attrs;

	public ShareStyleAttributes() {
		this.attrs = new Object[ATTRS_COUNT];
	}

	protected ShareStyleAttributes(ShareStyleAttributes src) {
		this.attrs = src == null ? new Object[ATTRS_COUNT] : src.attrs.clone();
	}

	public Object getAttribute(int index) {
		return attrs[index];
	}

	public boolean isEmpty() {
		for (Object o : attrs) {
			if (o != null) {
				return false;
			}
		}
		return true;
	}

	static int borderIndex(Styles.Position pos, int kind) {
		return BORDER_BASE + pos.ordinal() * 3 + kind;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(attrs);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ShareStyleAttributes && Arrays.equals(attrs, ((ShareStyleAttributes) obj).attrs);
	}
}
