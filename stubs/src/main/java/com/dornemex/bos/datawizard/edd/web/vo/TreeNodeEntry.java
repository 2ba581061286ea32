// Stand-in for the report engine's tree filter option (com.dornemex.bos.datawizard.edd.web.vo.TreeNodeEntry).
package com.dornemex.bos.datawizard.edd.web.vo;

public class TreeNodeEntry extends Entry {

	private String id;
	private String parentId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
