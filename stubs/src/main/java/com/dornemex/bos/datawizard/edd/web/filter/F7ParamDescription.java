// Stand-in for the report engine's web description of an F7 (look-up) filter parameter
// (com.dornemex.bos.datawizard.edd.web.filter.F7ParamDescription).
package com.dornemex.bos.datawizard.edd.web.filter;

public class F7ParamDescription extends ReportParamDescription {

	private String bindSourceName;
	private int maxRestrictNumber;
	private boolean isTree;
	private int treeExpandLevel;

	public void setBindSourceName(String bindSourceName) {
		this.bindSourceName = bindSourceName;
	}

	public void setMaxRestrictNumber(int maxRestrictNumber) {
		this.maxRestrictNumber = maxRestrictNumber;
	}

	public void setIsTree(boolean isTree) {
		this.isTree = isTree;
	}

	public void setTreeExpandLevel(int treeExpandLevel) {
		this.treeExpandLevel = treeExpandLevel;
	}
}
