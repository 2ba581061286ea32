// Stand-in for the report engine's temp file kinds (com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model.ExtTempFileType);
// each kind has its own folder.
package com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.model;

public enum ExtTempFileType {
	TEMP_QS("qs");

	private final String folder;

	private ExtTempFileType(String folder) {
		this.folder = folder;
	}

	public String getFolder() {
		return folder;
	}
}
