// Stand-in for the report engine's sheet geometry helper.
package com.dornemex.cosmic.ctrl.kds.model.struct;

public class SheetBaseMath {
	/**
	 * Top edge, in pixels, of the given row: the heights of all rows above it, each plus its
	 * one-pixel grid line. Hidden rows take no space.
	 */
	public static int getRowY(Sheet sheet, int row) {
		SortedAttributeSpanArray spans = sheet.getRowSpans();
		int y = 0;
		for (int i = 0; i < row; i++) {
			int idx = spans.searchSpan(i);
			if (idx < 0) {
				y += sheet.getDefRowHeight() + 1;
			} else if (spans.getAttributeSpan(idx).isVisible()) {
				y += spans.getAttributeSpan(idx).getLength() + 1;
			}
		}
		return y;
	}
}
