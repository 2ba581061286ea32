// Stand-in for the report engine's sorted row or column spans: each span gives a run of rows (or columns) a size, visibility and style.
package com.dornemex.cosmic.ctrl.kds.model.struct;

import com.dornemex.cosmic.ctrl.kdf.util.style.ShareStyleAttributes;
import com.dornemex.cosmic.ctrl.kdf.util.style.Style;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SortedAttributeSpanArray implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<AttributeSpan> spans = new ArrayList<AttributeSpan>();

	public int size() {
		return spans.size();
	}

	public AttributeSpan getAttributeSpan(int index) {
		return spans.get(index);
	}

	public AttributeSpan getSpan(int index) {
		return spans.get(index);
	}

	/**
	 * Index of the span holding pos, or -(insertion point) - 1 when none does.
	 */
	public int searchSpan(int pos) {
		int lo = 0;
		int hi = spans.size() - 1;
		while (lo <= hi) {
			int mid = (lo + hi) >>> 1;
			AttributeSpan s = spans.get(mid);
			if (s.getEnd() < pos) {
				lo = mid + 1;
			} else if (s.getStart() > pos) {
				hi = mid - 1;
			} else {
				return mid;
			}
		}
		return -(lo + 1);
	}

	AttributeSpan getAttributeSpanOf(int pos) {
		int idx = searchSpan(pos);
		return idx >= 0 ? spans.get(idx) : null;
	}

	public static class AttributeSpan implements Serializable {
		private static final long serialVersionUID = 1L;

		private int start;
		private int end;
		private int length;
		private boolean visible;
		private ShareStyleAttributes ssa;

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public boolean contains(int pos) {
			return pos >= start && pos <= end;
		}

		/**
		 * Row height or column width of each position of the span.
		 */
		public int getLength() {
			return length;
		}

		public boolean isVisible() {
			return visible;
		}

		public ShareStyleAttributes getSSA() {
			return ssa;
		}

		public Style getStyle() {
			return new Style(ssa == null ? new ShareStyleAttributes() : ssa);
		}
	}
}
