// Stand-in for the report engine's inner-link target properties: the chart name or "sheet!cell" of the sub-report to refresh.
package com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model;

import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;

import java.io.Serializable;

public class InnerLinkTargetProperties implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;

	/**
	 * A target written without a sheet ("B2" for a sub-report cell) is taken on the linking cell's sheet.
	 */
	public String getId(Cell cell) {
		if (id == null || cell == null || id.indexOf('!') >= 0 || !id.matches("\\$?[A-Za-z]+\\$?\\d+")) {
			return id;
		}
		return "'" + cell.getSheet().getSheetName() + "'!" + id.replace("$", "");
	}
}
