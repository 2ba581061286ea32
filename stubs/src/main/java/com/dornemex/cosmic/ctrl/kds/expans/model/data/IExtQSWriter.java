// Stand-in for the report engine's QS file writer (com.dornemex.cosmic.ctrl.kds.expans.model.data.IExtQSWriter).
package com.dornemex.cosmic.ctrl.kds.expans.model.data;

import java.io.IOException;

public interface IExtQSWriter {

	void write(Object[] row) throws IOException;

	/**
	 * Writes the file; nothing is on disk before.
	 */
	void finish() throws IOException;

	String getQSFileName();
}
