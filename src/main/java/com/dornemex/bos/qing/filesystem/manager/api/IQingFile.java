package com.dornemex.bos.qing.filesystem.manager.api;

import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;

import java.io.IOException;

public interface IQingFile {

	String getName();

	IQingFileWriter createWriter();

	/**
	 * Fills the file through the call; without overwrite an existing file is an error.
	 */
	void write(CopyWriteCall call, boolean overwrite) throws IOException;
}
