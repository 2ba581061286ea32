/*
 * Base of the tree nodes: gives FolderNode and LeafNode a mutable name and display name, both null
 * until set.
 */
package com.dornemex.bos.qing.data.model.vo;

public abstract class AbstractNode {

	private String name;

	private String displayName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
