// Stand-in for the report engine's sheet: rows of cells, row and column spans, merges, borders, styles and embedded charts.
package com.dornemex.cosmic.ctrl.kds.model.struct;

import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;
import com.dornemex.cosmic.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Styles;
import com.dornemex.cosmic.ctrl.kds.model.struct.borders.Border;
import com.dornemex.cosmic.ctrl.kds.model.struct.borders.Borders;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.flashchart.FlashChart;
import com.dornemex.cosmic.ctrl.kds.model.struct.node.CellBlockNode;

import java.awt.Color;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

public class Sheet implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Book book;
	private String sheetName;
	private boolean hide;
	private Color tabColor;
	private final TreeMap<Integer, Row> rows = new TreeMap<Integer, Row>();
	private ShareStyleAttributes ssa = new ShareStyleAttributes();
	private final SortedAttributeSpanArray rowSpans = new SortedAttributeSpanArray();
	private final SortedAttributeSpanArray colSpans = new SortedAttributeSpanArray();
	private MergeBlocks merger;
	private final Borders borders = new Borders();
	private int defRowHeight = 19;
	private int defColWidth = 71;
	private final SheetOption sheetOption = new SheetOption();
	private final Map<String, Object> userObjects = new HashMap<String, Object>();
	private final List<FlashChart> charts = new ArrayList<FlashChart>();

	Sheet(Book book, String sheetName) {
		this.book = book;
		this.sheetName = sheetName;
	}

	public Book getBook() {
		return book;
	}

	public String getSheetName() {
		return sheetName;
	}

	public boolean isHide() {
		return hide;
	}

	public Color getTabColor() {
		return tabColor;
	}

	public Row getRow(int row, boolean create) {
		Row r = rows.get(row);
		if (r == null && create) {
			r = new Row(this, row);
			rows.put(row, r);
		}
		return r;
	}

	public Cell getCell(int row, int col, boolean create) {
		Row r = getRow(row, create);
		return r == null ? null : r.getCell(col, create);
	}

	public int getMaxRowIndex() {
		return rows.isEmpty() ? -1 : rows.lastKey();
	}

	public int getMaxColIndex() {
		int max = -1;
		for (Row r : rows.values()) {
			max = Math.max(max, r.getMaxColIndex());
		}
		return max;
	}

	/**
	 * Index 0 is the largest row index and index 1 the largest column index of any cell, merge
	 * block included.
	 */
	public int[] getMaxColAndRowIndex(boolean visibleOnly) {
		int maxRow = getMaxRowIndex();
		int maxCol = getMaxColIndex();
		if (merger != null) {
			for (int i = 0; i < merger.size(); i++) {
				CellBlock b = merger.getBlock(i);
				maxRow = Math.max(maxRow, b.getRow2());
				maxCol = Math.max(maxCol, b.getCol2());
			}
		}
		return new int[] { maxRow, maxCol };
	}

	public ICellsIterator getCellsIterator(int row, int col, int row2, int col2, boolean byCol, boolean withEmpty) {
		final List<Cell> cells = new ArrayList<Cell>();
		for (Row r : rows.subMap(row, true, row2, true).values()) {
			for (Cell c : r.getCells(col, col2)) {
				cells.add(c);
			}
		}
		final Iterator<Cell> it = cells.iterator();
		return new ICellsIterator() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Object next() {
				if (!it.hasNext()) {
					throw new NoSuchElementException();
				}
				return it.next();
			}
		};
	}

	public List<Cell> getSubReportCells() {
		List<Cell> list = new ArrayList<Cell>();
		for (Row r : rows.values()) {
			for (Cell c : r.getCells(0, Integer.MAX_VALUE)) {
				if (c.getSubReportInfo() != null) {
					list.add(c);
				}
			}
		}
		return list;
	}

	public Style getStyle() {
		return new Style(ssa);
	}

	public ShareStyleAttributes getSSA() {
		return ssa;
	}

	public ShareStyleAttributes getRowSSA(int row) {
		SortedAttributeSpanArray.AttributeSpan span = rowSpans.getAttributeSpanOf(row);
		return span == null ? null : span.getSSA();
	}

	public ShareStyleAttributes getColSSA(int col) {
		SortedAttributeSpanArray.AttributeSpan span = colSpans.getAttributeSpanOf(col);
		return span == null ? null : span.getSSA();
	}

	/**
	 * The cell's own attributes, then the row's, the column's and the sheet's; a border still
	 * unset is taken from the sheet's border grid where one is drawn there.
	 */
	public Style getCellDisplayStyle(int row, int col) {
		StyleAttributes sa = Styles.getEmptySA();
		Cell cell = getCell(row, col, false);
		int count = ShareStyleAttributes.ATTRS_COUNT;
		if (cell != null) {
			sa.append(cell.getSSA(), false, count);
		}
		sa.append(getRowSSA(row), false, count);
		sa.append(getColSSA(col), false, count);
		sa.append(ssa, false, count);
		fillBorder(sa, Styles.Position.LEFT, borders.getSetBorder(row, col - 1, true));
		fillBorder(sa, Styles.Position.RIGHT, borders.getSetBorder(row, col, true));
		fillBorder(sa, Styles.Position.TOP, borders.getSetBorder(row - 1, col, false));
		fillBorder(sa, Styles.Position.BOTTOM, borders.getSetBorder(row, col, false));
		return new Style(sa);
	}

	private static void fillBorder(StyleAttributes sa, Styles.Position pos, Border border) {
		if (border != null && !sa.hasBorder(pos)) {
			sa.setBorderColor(pos, border.getColor());
			sa.setBorderPenStyle(pos, border.getPenStyle());
			sa.setBorderLineStyle(pos, border.getLineStyle());
		}
	}

	public Borders getBorders() {
		return borders;
	}

	public Border getDefaultBorder(boolean vertical) {
		return borders.getDefaultBorder();
	}

	public SortedAttributeSpanArray getRowSpans() {
		return rowSpans;
	}

	public SortedAttributeSpanArray getColSpans() {
		return colSpans;
	}

	public MergeBlocks getMerger(boolean create) {
		if (merger == null && create) {
			merger = new MergeBlocks();
		}
		return merger;
	}

	public int getDefRowHeight() {
		return defRowHeight;
	}

	public int getDefColWidth() {
		return defColWidth;
	}

	public SheetOption getSheetOption() {
		return sheetOption;
	}

	public Object getUserObjectValue(String key) {
		return userObjects.get(key);
	}

	public List<FlashChart> getCharts() {
		return charts;
	}

	public interface ICellsIterator {
		boolean hasNext();

		Object next();
	}

	public static class SheetOption implements Serializable {
		private static final long serialVersionUID = 1L;
		private final ViewSplitInfo viewSplitInfo = new ViewSplitInfo();

		public ViewSplitInfo getViewSplitInfo() {
			return viewSplitInfo;
		}
	}

	/**
	 * The block named in A1 form ("B3" or "B3:D7", zero-based rows and columns inside).
	 */
	public CellBlockNode getRange(String name) {
		String[] ends = name.trim().toUpperCase().split(":");
		int[] first = parseA1(ends[0]);
		int[] last = ends.length > 1 ? parseA1(ends[1]) : first;
		return new CellBlockNode(this, first[0], first[1], last[0], last[1]);
	}

	private static int[] parseA1(String ref) {
		int i = 0;
		int col = 0;
		while (i < ref.length() && Character.isLetter(ref.charAt(i))) {
			col = col * 26 + (ref.charAt(i) - 'A' + 1);
			i++;
		}
		if (i == 0 || i == ref.length()) {
			throw new IllegalArgumentException("bad cell name: " + ref);
		}
		return new int[] { Integer.parseInt(ref.substring(i)) - 1, col - 1 };
	}
}
