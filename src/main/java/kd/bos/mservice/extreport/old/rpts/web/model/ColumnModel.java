/*
 * Holds one column's position, width, hidden flag, style and border, each set by its own setter,
 * with nothing in the class reading them back.
 */
package kd.bos.mservice.extreport.old.rpts.web.model;

/**
 * A sheet column as sent to the page.
 */
public class ColumnModel {
	private int index;
	private int width;
	private boolean hided;
	private StyleModel style;
	private BorderStyle border;

	public void setIndex(int index) {
		this.index = index;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHided(boolean hided) {
		this.hided = hided;
	}

	public void setStyle(StyleModel style) {
		this.style = style;
	}

	public void setBorder(BorderStyle border) {
		this.border = border;
	}
}
