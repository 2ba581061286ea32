// Stand-in for the report engine's report-link target: the report to open and the parameters passed to it.
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import com.dornemex.cosmic.ctrl.ext.immit.ReportProperties;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExtTransitionTarget implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ReportProperties reportProps = new ReportProperties();
	private final Map<String, IParameter> parameters = new LinkedHashMap<String, IParameter>();

	public ReportProperties getReportProps() {
		return reportProps;
	}

	public Map<String, IParameter> getParameters() {
		return parameters;
	}
}
