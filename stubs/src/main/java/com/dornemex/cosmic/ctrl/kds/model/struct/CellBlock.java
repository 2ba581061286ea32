// Stand-in for the report engine's rectangular cell block (rows row..row2, columns col..col2, inclusive).
package com.dornemex.cosmic.ctrl.kds.model.struct;

import java.io.Serializable;

public class CellBlock implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int row;
	private final int col;
	private final int row2;
	private final int col2;

	public CellBlock(int row, int col, int row2, int col2) {
		this.row = row;
		this.col = col;
		this.row2 = row2;
		this.col2 = col2;
	}

	public int getRow() {
		return row;
	}

	public int getCol() {
		return col;
	}

	public int getRow2() {
		return row2;
	}

	public int getCol2() {
		return col2;
	}

	public boolean contains(int r, int c) {
		return r >= row && r <= row2 && c >= col && c <= col2;
	}
}
