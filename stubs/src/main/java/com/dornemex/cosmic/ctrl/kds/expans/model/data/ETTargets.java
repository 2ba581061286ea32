// Stand-in for the report engine's report-link targets of a cell, one of them the default.
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ETTargets implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<ExtTransitionTarget> targets = new ArrayList<ExtTransitionTarget>();
	private ExtTransitionTarget defaultTarget;

	public List<ExtTransitionTarget> getTargets() {
		return targets;
	}

	public ExtTransitionTarget getDefaultTarget() {
		return defaultTarget;
	}
}
