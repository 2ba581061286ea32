// Stand-in for the report engine's diagonal (slashed) header of a cell: the block it spans and its text triangles.
package com.dornemex.cosmic.ctrl.kds.model.struct;

import com.dornemex.cosmic.ctrl.kdf.util.render.splitrectangle.TriangleInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DiagonalHeader implements Serializable {
	private static final long serialVersionUID = 1L;

	private int row;
	private int col;
	private int row2;
	private int col2;
	private int[] rowOffs;
	private int[] colOffs;
	private final List<TriangleInfo> triangles = new ArrayList<TriangleInfo>();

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

	public int[] getRowOffs() {
		return rowOffs;
	}

	public int[] getColOffs() {
		return colOffs;
	}

	public int size() {
		return triangles.size();
	}

	public TriangleInfo getTriangleInfo(int index) {
		return triangles.get(index);
	}
}
