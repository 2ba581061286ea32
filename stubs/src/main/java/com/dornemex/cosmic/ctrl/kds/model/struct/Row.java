// Stand-in for the report engine's sheet row: the cells of one row, keyed by column.
package com.dornemex.cosmic.ctrl.kds.model.struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

public class Row implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Sheet sheet;
	private final int row;
	private final TreeMap<Integer, Cell> cells = new TreeMap<Integer, Cell>();

	Row(Sheet sheet, int row) {
		this.sheet = sheet;
		this.row = row;
	}

	public Sheet getSheet() {
		return sheet;
	}

	public int getRow() {
		return row;
	}

	public Cell getCell(int col, boolean create) {
		Cell c = cells.get(col);
		if (c == null && create) {
			c = new Cell(this, col);
			cells.put(col, c);
		}
		return c;
	}

	int getMaxColIndex() {
		return cells.isEmpty() ? -1 : cells.lastKey();
	}

	Collection<Cell> getCells(int col, int col2) {
		if (col > col2) {
			return new ArrayList<Cell>();
		}
		return cells.subMap(col, true, col2, true).values();
	}
}
