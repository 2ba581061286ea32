/*
 * Read-only view of a file: its name, an existence check and its content stream.
 */
package com.dornemex.bos.qing.filesystem.manager.api;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface IQingFileVisitor {

	String getName();

	boolean exists();

	InputStream getInputStream() throws FileNotFoundException;
}
