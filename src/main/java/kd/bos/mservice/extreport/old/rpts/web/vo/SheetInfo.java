/*
 * Holds one sheet's first view, written only through setters: its name, a table fragment, the
 * sheet-wide style and border, frozen header size, row counts, merge blocks and a tree flag.
 */
package kd.bos.mservice.extreport.old.rpts.web.vo;

import java.util.List;
import kd.bos.mservice.extreport.old.rpts.web.model.BorderStyle;
import kd.bos.mservice.extreport.old.rpts.web.model.MergeBlock;
import kd.bos.mservice.extreport.old.rpts.web.model.StyleModel;

/**
 * A sheet as first shown: its layout and the first page of rows.
 */
public class SheetInfo {
	private String name;
	/**
	 * The rows, columns, charts and styles sent with this view, as one TableInfo.
	 */
	private TableInfo tableFragment;
	private StyleModel tableStyle;
	private BorderStyle tableBorder;
	/**
	 * Set only together with headerCol through setHeader; no setter takes either alone.
	 */
	private int headerRow;
	private int headerCol;
	private boolean resized;
	/**
	 * Plain counts set by the caller; nothing here ties them to the number of rows in the
	 * fragment's row list.
	 */
	private int tableHiddenRowCount;
	private int tableRowCount;
	private List<MergeBlock> mergeBlocks;
	private boolean tree;

	public void setName(String name) {
		this.name = name;
	}

	public void setTableFragment(TableInfo tableFragment) {
		this.tableFragment = tableFragment;
	}

	public void setTableStyle(StyleModel tableStyle) {
		this.tableStyle = tableStyle;
	}

	public void setTableBorder(BorderStyle tableBorder) {
		this.tableBorder = tableBorder;
	}

	public void setResized(boolean resized) {
		this.resized = resized;
	}

	public void setTableHiddenRowCount(int tableHiddenRowCount) {
		this.tableHiddenRowCount = tableHiddenRowCount;
	}

	public void setTableRowCount(int tableRowCount) {
		this.tableRowCount = tableRowCount;
	}

	public void setMergeBlocks(List<MergeBlock> mergeBlocks) {
		this.mergeBlocks = mergeBlocks;
	}

	public void setTree(boolean tree) {
		this.tree = tree;
	}

	/**
	 * Frozen rows and columns at the top left.
	 */
	public void setHeader(int headerRow, int headerCol) {
		this.headerRow = headerRow;
		this.headerCol = headerCol;
	}
}
