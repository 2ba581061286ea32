// Stand-in for the report engine's inner-link target: its kind ("fusionChart" or a sub-report), its properties and the parameters passed.
package com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model;

import com.dornemex.cosmic.ctrl.kds.expans.model.data.IParameter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class InnerLinkTransitionTarget implements Serializable {
	private static final long serialVersionUID = 1L;

	private String targetType;
	private InnerLinkTargetProperties targetProps;
	private final Map<String, IParameter> params = new LinkedHashMap<String, IParameter>();

	public String getTargetType() {
		return targetType;
	}

	public InnerLinkTargetProperties getTargetProps() {
		return targetProps;
	}

	public Map<String, IParameter> getParams() {
		return params;
	}
}
