// Stand-in for the report engine's handle on one temp file (com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.api.IExtFileVisitor).
package com.dornemex.cosmic.ctrl.kds.expans.model.data.filesystem.manager.api;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IExtFileVisitor {

	String getName();

	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	boolean delete();
}
