// Stand-in for the report engine's transport of one segment of a large data-set result
// (com.dornemex.bos.report.ext.service.po.ExtDataSetSegment): the rows of one QS file.
package com.dornemex.bos.report.ext.service.po;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtDataSetSegment implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean hasNext;
	private int rowCount;
	private final List<Object[]> rows = new ArrayList<Object[]>();

	public boolean isHasNext() {
		return hasNext;
	}

	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void appendRow(Object[] row) {
		rows.add(row);
	}

	public List<Object[]> getRows() {
		return rows;
	}
}
