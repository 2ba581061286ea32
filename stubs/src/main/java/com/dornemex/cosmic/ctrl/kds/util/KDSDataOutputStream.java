// Stand-in for the report engine's KDS file output stream: a data output stream over the target, left open when done.
package com.dornemex.cosmic.ctrl.kds.util;

import java.io.DataOutputStream;
import java.io.OutputStream;

public class KDSDataOutputStream extends DataOutputStream {
	public KDSDataOutputStream(OutputStream out) {
		super(out);
	}
}
