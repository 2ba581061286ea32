// Stand-in for the report engine's error for a KDS file written by a newer format version than the reader knows.
package com.dornemex.cosmic.ctrl.kds.io.kds;

public class HighVersionException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String targetVersion;
	private final String interpretorVersion;

	public HighVersionException(String targetVersion, String interpretorVersion) {
		super("kds version " + targetVersion + " is higher than reader version " + interpretorVersion);
		this.targetVersion = targetVersion;
		this.interpretorVersion = interpretorVersion;
	}

	public String getTargetVersion() {
		return targetVersion;
	}

	public String getInterpretorVersion() {
		return interpretorVersion;
	}
}
