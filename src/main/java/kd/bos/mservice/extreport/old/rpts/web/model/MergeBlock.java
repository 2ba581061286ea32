package kd.bos.mservice.extreport.old.rpts.web.model;

/**
 * A merged block of cells, rows and columns inclusive.
 */
public class MergeBlock {
	private int rowFrom;
	private int rowTo;
	private int colFrom;
	private int colTo;

	public void setRowFrom(int rowFrom) {
		this.rowFrom = rowFrom;
	}

	public void setRowTo(int rowTo) {
		this.rowTo = rowTo;
	}

	public void setColFrom(int colFrom) {
		this.colFrom = colFrom;
	}

	public void setColTo(int colTo) {
		this.colTo = colTo;
	}
}
