// Stand-in for the report engine's list of merged cell blocks of a sheet.
package com.dornemex.cosmic.ctrl.kds.model.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MergeBlocks implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<CellBlock> blocks = new ArrayList<CellBlock>();

	public int size() {
		return blocks.size();
	}

	public CellBlock getBlock(int index) {
		return blocks.get(index);
	}
}
