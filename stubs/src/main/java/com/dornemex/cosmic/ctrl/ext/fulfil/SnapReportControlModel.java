// Stand-in for the report engine's snapshot options (com.dornemex.cosmic.ctrl.ext.fulfil.SnapReportControlModel).
package com.dornemex.cosmic.ctrl.ext.fulfil;

public class SnapReportControlModel {

	private boolean saveHyplink;

	public void setSaveHyplink(boolean saveHyplink) {
		this.saveHyplink = saveHyplink;
	}
}
