// Stand-in for the report engine's error for a KDS file the reader is not authorized to open.
package com.dornemex.cosmic.ctrl.kds.io.kds;

public class AuthorizationFailedException extends Exception {
	private static final long serialVersionUID = 1L;
}
