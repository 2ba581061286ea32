// Stand-in for the report engine's file format error.
package com.dornemex.cosmic.ctrl.kdf.util.file;

public class KDFException extends Exception {
	private static final long serialVersionUID = 1L;

	public KDFException(String message) {
		super(message);
	}
}
