// Stand-in for the report engine's cell range of a sheet (com.dornemex.cosmic.ctrl.kds.model.struct.node.CellBlockNode);
// a range of one block is its own first block.
package com.dornemex.cosmic.ctrl.kds.model.struct.node;

import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;
import com.dornemex.cosmic.ctrl.kds.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;

public class CellBlockNode extends CellBlock {

	private static final long serialVersionUID = 1L;

	private final Sheet sheet;

	public CellBlockNode(Sheet sheet, int row, int col, int row2, int col2) {
		super(row, col, row2, col2);
		this.sheet = sheet;
	}

	public CellBlockNode getBlock(int index) {
		return index == 0 ? this : null;
	}

	public Cell getFirstCell(boolean create) {
		return sheet.getCell(getRow(), getCol(), create);
	}
}
