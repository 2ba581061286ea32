// Stand-in for the report engine's hyperlink property of a cell: link targets keyed by kind ("EXTRPT" report links, "EXT_INNER" inner links).
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;

import java.util.HashMap;

public class HyperlinkCalculableProps implements ICalculableProps {
	private static final long serialVersionUID = 1L;

	private final HashMap<String, Object> targets = new HashMap<String, Object>();

	public HashMap<String, Object> getTargets() {
		return targets;
	}

	public Object calculate(Cell cell) {
		return targets;
	}
}
