package com.dornemex.bos.qing.filesystem.manager.api;

public interface IQingFile {

	String getName();

	IQingFileWriter createWriter();
}
