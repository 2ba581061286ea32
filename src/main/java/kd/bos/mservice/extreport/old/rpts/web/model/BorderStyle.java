package kd.bos.mservice.extreport.old.rpts.web.model;

/**
 * Css borders of a cell, row or column: color, pen and width per side; id is the engine style's hash.
 */
public class BorderStyle {
	private int id;
	private String leftColor;
	private String leftPen;
	private int leftWidth;
	private String rightColor;
	private String rightPen;
	private int rightWidth;
	private String topColor;
	private String topPen;
	private int topWidth;
	private String bottomColor;
	private String bottomPen;
	private int bottomWidth;

	public void setId(int id) {
		this.id = id;
	}

	public void setLeftColor(String leftColor) {
		this.leftColor = leftColor;
	}

	public void setLeftPen(String leftPen) {
		this.leftPen = leftPen;
	}

	public void setLeftWidth(int leftWidth) {
		this.leftWidth = leftWidth;
	}

	public void setRightColor(String rightColor) {
		this.rightColor = rightColor;
	}

	public void setRightPen(String rightPen) {
		this.rightPen = rightPen;
	}

	public void setRightWidth(int rightWidth) {
		this.rightWidth = rightWidth;
	}

	public void setTopColor(String topColor) {
		this.topColor = topColor;
	}

	public void setTopPen(String topPen) {
		this.topPen = topPen;
	}

	public void setTopWidth(int topWidth) {
		this.topWidth = topWidth;
	}

	public void setBottomColor(String bottomColor) {
		this.bottomColor = bottomColor;
	}

	public void setBottomPen(String bottomPen) {
		this.bottomPen = bottomPen;
	}

	public void setBottomWidth(int bottomWidth) {
		this.bottomWidth = bottomWidth;
	}

	/**
	 * The left side as one css border value, e.g. "1px solid #000000".
	 */
	public String getLeft() {
		return leftWidth + "px " + leftPen + " " + leftColor;
	}
}
