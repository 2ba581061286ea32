// Stand-in for the report engine's tree layout of an F7 parameter's options
// (com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.TreeStructType): -1 no tree, 0 id/parent-id columns,
// 1 long-number column split by a separator.
package com.dornemex.bos.datawizard.edd.ctrlsqldesign.data;

public class TreeStructType implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	public static class Node implements java.io.Serializable {

		private static final long serialVersionUID = 1L;

		private final String name;

		public Node(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private int treeType = -1;
	private Node nodeCurrent;
	private Node nodeParent;
	private Node nodeLongNum;
	private String nodeSeparator;
	private int treeExpandLevel;

	public int getTreeType() {
		return treeType;
	}

	public void setTreeType(int treeType) {
		this.treeType = treeType;
	}

	public Node getNodeCurrent() {
		return nodeCurrent;
	}

	public void setNodeCurrent(Node nodeCurrent) {
		this.nodeCurrent = nodeCurrent;
	}

	public Node getNodeParent() {
		return nodeParent;
	}

	public void setNodeParent(Node nodeParent) {
		this.nodeParent = nodeParent;
	}

	public Node getNodeLongNum() {
		return nodeLongNum;
	}

	public void setNodeLongNum(Node nodeLongNum) {
		this.nodeLongNum = nodeLongNum;
	}

	public String getNodeSeparator() {
		return nodeSeparator;
	}

	public void setNodeSeparator(String nodeSeparator) {
		this.nodeSeparator = nodeSeparator;
	}

	public int getTreeExpandLevel() {
		return treeExpandLevel;
	}

	public void setTreeExpandLevel(int treeExpandLevel) {
		this.treeExpandLevel = treeExpandLevel;
	}
}
