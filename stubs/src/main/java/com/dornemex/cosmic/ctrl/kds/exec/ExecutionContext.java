// Stand-in for the report engine's execution context of a book run: the parameters handed to its data sets.
package com.dornemex.cosmic.ctrl.kds.exec;

import java.util.HashMap;
import java.util.Map;

public class ExecutionContext {
	private Map dataSetParameters = new HashMap();
	private Object context;

	public Map getDataSetParameters() {
		return dataSetParameters;
	}

	public void setDataSetParameters(Map dataSetParameters) {
		this.dataSetParameters = dataSetParameters;
	}

	/**
	 * The caller's context (the product's QingContext) that data-set runs hand to the product's proxies.
	 */
	public Object getContext() {
		return context;
	}

	public void setContext(Object context) {
		this.context = context;
	}
}
