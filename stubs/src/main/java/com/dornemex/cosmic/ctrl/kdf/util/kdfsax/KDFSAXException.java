// Stand-in for the report engine's file parse error.
package com.dornemex.cosmic.ctrl.kdf.util.kdfsax;

public class KDFSAXException extends Exception {
	private static final long serialVersionUID = 1L;
}
