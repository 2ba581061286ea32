// Stand-in for the report engine's inner-link targets of a cell (charts or sub-reports of the same book).
package com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InnerLinkTargets implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<InnerLinkTransitionTarget> targets = new ArrayList<InnerLinkTransitionTarget>();

	public List<InnerLinkTransitionTarget> getTargets() {
		return targets;
	}
}
