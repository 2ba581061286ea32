// Stand-in for the report engine's cell: value, own style attributes, hyperlink, extended properties, diagonal header and sub-report.
package com.dornemex.cosmic.ctrl.kds.model.struct;

import com.dornemex.cosmic.ctrl.ext.subrpt.SubReportInfo;
import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kds.expans.model.ExtProps;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Cell implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Row rowObj;
	private final int col;
	private Object value;
	private ShareStyleAttributes ssa;
	private Hyperlink hyperLink;
	private ExtProps extProps;
	private DiagonalHeader diagonalHeader;
	private boolean extendMerge;
	private SubReportInfo subReportInfo;
	private final Map<String, Object> userObjects = new HashMap<String, Object>();

	Cell(Row row, int col) {
		this.rowObj = row;
		this.col = col;
	}

	public Sheet getSheet() {
		return rowObj.getSheet();
	}

	public int getRow() {
		return rowObj.getRow();
	}

	public int getCol() {
		return col;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getText() {
		Object v = value instanceof Variant ? ((Variant) value).getValue() : value;
		return v == null ? "" : v.toString();
	}

	public ShareStyleAttributes getSSA() {
		return ssa;
	}

	public void setSSA(ShareStyleAttributes ssa) {
		this.ssa = ssa;
	}

	public Style getStyle() {
		return getSheet().getCellDisplayStyle(getRow(), col);
	}

	public Hyperlink getHyperLink() {
		return hyperLink;
	}

	public ExtProps getExtProps(boolean create) {
		if (extProps == null && create) {
			extProps = new ExtProps(this);
		}
		return extProps;
	}

	public DiagonalHeader getDiagonalHeader() {
		return diagonalHeader;
	}

	/**
	 * The merge block holding this cell, or null.
	 */
	public CellBlock getMerge(boolean searchAll) {
		MergeBlocks merger = getSheet().getMerger(false);
		if (merger == null) {
			return null;
		}
		for (int i = 0; i < merger.size(); i++) {
			CellBlock b = merger.getBlock(i);
			if (b.contains(getRow(), col)) {
				return b;
			}
		}
		return null;
	}

	public boolean isExtendMerge() {
		return extendMerge;
	}

	public SubReportInfo getSubReportInfo() {
		return subReportInfo;
	}

	public Object getUserObjectValue(String key) {
		return userObjects.get(key);
	}

	/**
	 * A1 style name such as "B3"; absolute gives "$B$3", and with the sheet it reads "'Sheet1'!B3".
	 */
	public String getName(boolean absolute, boolean withSheet) {
		String d = absolute ? "$" : "";
		String name = d + columnName(col) + d + (getRow() + 1);
		return withSheet ? "'" + getSheet().getSheetName() + "'!" + name : name;
	}

	private static String columnName(int col) {
		StringBuilder sb = new StringBuilder();
		int c = col + 1;
		while (c > 0) {
			int m = (c - 1) % 26;
			sb.insert(0, (char) ('A' + m));
			c = (c - 1) / 26;
		}
		return sb.toString();
	}
}
