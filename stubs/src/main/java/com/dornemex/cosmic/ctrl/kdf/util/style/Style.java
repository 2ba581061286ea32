// Stand-in for the report engine's immutable cell style, read through getters with defaults for unset attributes.
package com.dornemex.cosmic.ctrl.kdf.util.style;

import java.awt.Color;
import java.io.Serializable;

public class Style implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ShareStyleAttributes sa;

	public Style(ShareStyleAttributes sa) {
		this.sa = new ShareStyleAttributes(sa);
	}

	private Object get(int index, Object def) {
		Object v = sa.getAttribute(index);
		return v == null ? def : v;
	}

	public boolean isEmpty() {
		return sa.isEmpty();
	}

	public String getFontName() {
		return (String) get(ShareStyleAttributes.FONT_NAME, "宋体");
	}

	public int getFontSize() {
		return (Integer) get(ShareStyleAttributes.FONT_SIZE, 9);
	}

	public boolean isBold() {
		return (Boolean) get(ShareStyleAttributes.BOLD, Boolean.FALSE);
	}

	public boolean isItalic() {
		return (Boolean) get(ShareStyleAttributes.ITALIC, Boolean.FALSE);
	}

	public boolean isUnderline() {
		return (Boolean) get(ShareStyleAttributes.UNDERLINE, Boolean.FALSE);
	}

	public boolean isStrikeThrough() {
		return (Boolean) get(ShareStyleAttributes.STRIKE_THROUGH, Boolean.FALSE);
	}

	public Color getFontColor() {
		return (Color) get(ShareStyleAttributes.FONT_COLOR, Color.BLACK);
	}

	/**
	 * Null when the style paints no background.
	 */
	public Color getBackground() {
		return (Color) get(ShareStyleAttributes.BACKGROUND, null);
	}

	public Styles.HorizontalAlignment getHorizontalAlign() {
		return (Styles.HorizontalAlignment) get(ShareStyleAttributes.HORIZONTAL_ALIGN, Styles.HorizontalAlignment.UNDEFINE);
	}

	public Styles.VerticalAlignment getVerticalAlign() {
		return (Styles.VerticalAlignment) get(ShareStyleAttributes.VERTICAL_ALIGN, Styles.VerticalAlignment.UNDEFINE);
	}

	public boolean isWrapText() {
		return (Boolean) get(ShareStyleAttributes.WRAP_TEXT, Boolean.FALSE);
	}

	public int getIndentation() {
		return (Integer) get(ShareStyleAttributes.INDENTATION, 0);
	}

	public int getRotation() {
		return (Integer) get(ShareStyleAttributes.ROTATION, 0);
	}

	public Color getBorderColor(Styles.Position pos) {
		return (Color) get(ShareStyleAttributes.borderIndex(pos, 0), Color.BLACK);
	}

	public PenStyle getBorderPenStyle(Styles.Position pos) {
		return (PenStyle) get(ShareStyleAttributes.borderIndex(pos, 1), PenStyle.PS_SOLID);
	}

	/**
	 * LineStyle.NULL_LINE when no border is drawn at pos.
	 */
	public LineStyle getBorderLineStyle(Styles.Position pos) {
		return (LineStyle) get(ShareStyleAttributes.borderIndex(pos, 2), LineStyle.NULL_LINE);
	}

	@Override
	public int hashCode() {
		return sa.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Style && sa.equals(((Style) obj).sa);
	}
}
