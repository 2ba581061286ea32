/*
 * Holds one row's index, height, hidden flag, style, border and cell list; only the hidden flag is
 * read back.
 */
package kd.bos.mservice.extreport.old.rpts.web.model;

import java.util.List;

/**
 * A sheet row as sent to the page, with its cells.
 */
public class RowModel {
	private int index;
	private int height;
	private boolean hided;
	private StyleModel style;
	private BorderStyle border;
	private List<CellModel> cellList;

	public void setIndex(int index) {
		this.index = index;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public boolean isHided() {
		return hided;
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

	/**
	 * Stored as given; buildCell leaves out empty columns, so list positions are not column
	 * indexes.
	 */
	public void setCellList(List<CellModel> cellList) {
		this.cellList = cellList;
	}
}
