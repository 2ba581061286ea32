// Stand-in for the report engine's chart embedded in a sheet: name, position in pixels and model.
package com.dornemex.cosmic.ctrl.kds.model.struct.embed.flashchart;

import java.io.Serializable;

public class FlashChart implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private FlashChartModel model;
	private int left;
	private int top;
	private int width;
	private int height;

	public String getName() {
		return name;
	}

	public FlashChartModel getModel() {
		return model;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
