/*
 * Base for objects drawn over a sheet: a name, a type and a pixel box.
 */
package kd.bos.mservice.extreport.old.rpts.web.model;

/**
 * An object drawn over the sheet, placed in pixels.
 */
public abstract class AbstractEmbedObject {
	private String name;
	private String type;
	private int left;
	private int top;
	private int width;
	private int height;

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	/**
	 * Only top and height can be read back, so a caller can find the bottom edge as top plus
	 * height.
	 */
	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
