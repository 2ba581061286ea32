/*
 * Plain record of one publish row: id, tag id and source type. A null source type means none was
 * stored, and CommonPublishDomain resolves it to subject.
 */
package com.dornemex.bos.qing.publish.model;

public class PublishPO {

	private String id;
	private String tagId;
	private PublishSourceEnum publishSourceType;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public PublishSourceEnum getPublishSourceType() {
		return publishSourceType;
	}

	public void setPublishSourceType(PublishSourceEnum publishSourceType) {
		this.publishSourceType = publishSourceType;
	}
}
