/*
 * Keeps child nodes in insertion order, with duplicates allowed. getChildren returns the live
 * list, so adds made through it also raise getChildCount.
 */
package com.dornemex.bos.qing.data.model.vo;

import java.util.ArrayList;
import java.util.List;

public class FolderNode extends AbstractNode {

	private List<AbstractNode> children = new ArrayList<AbstractNode>();

	public void addChild(AbstractNode child) {
		children.add(child);
	}

	public int getChildCount() {
		return children.size();
	}

	public List<AbstractNode> getChildren() {
		return children;
	}
}
