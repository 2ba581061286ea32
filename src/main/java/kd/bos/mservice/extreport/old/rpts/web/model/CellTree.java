package kd.bos.mservice.extreport.old.rpts.web.model;

/**
 * Tree node shown in a cell of a tree sheet.
 */
public class CellTree {
	private int level;
	private boolean expanded;
	private boolean haveHandler;
	private boolean horizontal;

	public void setLevel(int level) {
		this.level = level;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public void setHaveHandler(boolean haveHandler) {
		this.haveHandler = haveHandler;
	}

	public void setHorizontal(boolean horizontal) {
		this.horizontal = horizontal;
	}
}
