package com.dornemex.bos.qing.data.model.designtime.source;

/**
 * A source whose data lives in an uploaded file kept by the file store.
 */
public interface IFileSavable {

	String getFileUrl();

	void setFileUrl(String fileUrl);

	String getFileName();

	void setFileName(String fileName);
}
