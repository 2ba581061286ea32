// Stand-in for the report engine's runnable data set (com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory.IExtendReport):
// the context it runs in and its model.
package com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignQueryModel;

public class IExtendReport {

	private final Object context;
	private final CtrlDesignQueryModel model;

	public IExtendReport(Object context, CtrlDesignQueryModel model) {
		this.context = context;
		this.model = model;
	}

	public Object getContext() {
		return context;
	}

	public CtrlDesignQueryModel getModel() {
		return model;
	}
}
