package kd.bos.mservice.extreport.old.rpts.tobi.man;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging and tree state of one sheet of a shown report. startRow is the first row of the next
 * page and endRow the last row sent so far.
 */
public class SheetImpl {
	public static final int DEFAULT_PER_NUM = 100;

	private String sheetName;
	private int startRow;
	private int endRow;
	private int rowCount;
	private int colCount;
	private int perNum = DEFAULT_PER_NUM;
	private boolean tree;
	private boolean horizonTree;
	private int treePos;
	/** tree level of each row (of each column in a horizontal tree); 0 is outside the tree */
	private List<Integer> treeLevels = new ArrayList<Integer>();

	public SheetImpl(String sheetName) {
		this.sheetName = sheetName;
	}

	public String getSheetName() {
		return sheetName;
	}

	public int getStartRow() {
		return startRow;
	}

	public void setStartRow(int startRow) {
		this.startRow = startRow;
	}

	public int getEndRow() {
		return endRow;
	}

	public void setEndRow(int endRow) {
		this.endRow = endRow;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public int getColCount() {
		return colCount;
	}

	public void setColCount(int colCount) {
		this.colCount = colCount;
	}

	public int getPerNum() {
		return perNum;
	}

	public boolean isTree() {
		return tree;
	}

	public boolean isHorizonTree() {
		return horizonTree;
	}

	public int getTreePos() {
		return treePos;
	}

	/**
	 * Marks the sheet as a tree whose nodes sit in column (row, when horizontal) treePos, with
	 * the level of every row (column) in order.
	 */
	public void setTree(int treePos, boolean horizonTree, List<Integer> treeLevels) {
		this.tree = true;
		this.treePos = treePos;
		this.horizonTree = horizonTree;
		this.treeLevels = treeLevels;
	}

	/**
	 * For row (column) i: {0 expanded, the node level, 1 when the next node is deeper and the
	 * node shows a handle}.
	 */
	public int[] displayType(int i) {
		int level = level(i);
		int handle = level > 0 && level(i + 1) > level ? 1 : 0;
		return new int[] { 0, level, handle };
	}

	private int level(int i) {
		return i >= 0 && i < treeLevels.size() ? treeLevels.get(i) : 0;
	}
}
