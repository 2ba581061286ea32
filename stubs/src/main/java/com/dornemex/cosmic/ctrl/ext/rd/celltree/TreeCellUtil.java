// Stand-in for the report engine's tree-cell lookup: the tree node type marked on a cell, null for a plain cell.
package com.dornemex.cosmic.ctrl.ext.rd.celltree;

import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;

public class TreeCellUtil {
	public static final String TREE_CELL_TYPE = "TreeCellType";

	public static Object queryCellType(Cell cell) {
		return cell == null ? null : cell.getUserObjectValue(TREE_CELL_TYPE);
	}
}
