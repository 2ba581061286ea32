/*
 * Tree leaf with a type and comment text. The two-argument constructor sets the name through the
 * inherited setter and leaves the display name null.
 */
package com.dornemex.bos.qing.data.model.vo;

public class LeafNode extends AbstractNode {

	/**
	 * What the node stands for, e.g. "table".
	 */
	private String type;

	private String commentInfo;

	public LeafNode() {
	}

	public LeafNode(String name, String type) {
		setName(name);
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setCommentInfo(String commentInfo) {
		this.commentInfo = commentInfo;
	}
}
