// Stand-in for the report engine's frozen-pane split of a sheet view.
package com.dornemex.cosmic.ctrl.kds.model.struct;

import java.io.Serializable;

public class ViewSplitInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int rowSplit;
	private int colSplit;

	public boolean isFreezed() {
		return rowSplit > 0 || colSplit > 0;
	}

	public int getRowSplit() {
		return rowSplit;
	}

	public int getColSplit() {
		return colSplit;
	}
}
