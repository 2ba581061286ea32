package com.dornemex.bos.qing.filesystem.manager.api;

import java.io.FileNotFoundException;
import java.io.InputStream;

public interface IQingFileVisitor {

	boolean exists();

	InputStream getInputStream() throws FileNotFoundException;
}
