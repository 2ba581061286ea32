/*
 * Holds one style's font, decoration, colors, alignment, wrapping, indent and rotation as plain
 * fields set one at a time, with no getters or derived values.
 */
package kd.bos.mservice.extreport.old.rpts.web.model;

/**
 * Css text style of cells, rows and columns; id is the engine style's hash.
 */
public class StyleModel {
	private int id;
	private String fontName;
	private int fontSize;
	/**
	 * Primitive fields start at 0 or false, so a setter that is never called leaves the style not
	 * bold, not italic, with zero indent and zero rotation; the String fields stay null.
	 */
	private boolean bold;
	private boolean italic;
	private boolean underLine;
	private boolean lineThrough;
	/**
	 * Colors and alignments are kept as the strings the caller passes, and no format is checked
	 * here.
	 */
	private String color;
	private String backgroundColor;
	private String textAlign;
	private String verticalAlign;
	private boolean wrapText;
	private int indentation;
	private int rotation;

	public void setId(int id) {
		this.id = id;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public void setUnderLine(boolean underLine) {
		this.underLine = underLine;
	}

	public void setLineThrough(boolean lineThrough) {
		this.lineThrough = lineThrough;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	public void setVerticalAlign(String verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	public void setWrapText(boolean wrapText) {
		this.wrapText = wrapText;
	}

	public void setIndentation(int indentation) {
		this.indentation = indentation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
}
