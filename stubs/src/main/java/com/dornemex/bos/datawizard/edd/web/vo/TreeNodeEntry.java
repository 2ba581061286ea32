// Stand-in for the report engine's tree filter option (com.dornemex.bos.datawizard.edd.web.vo.TreeNodeEntry).
package com.dornemex.bos.datawizard.edd.web.vo;

public class TreeNodeEntry extends Entry {

	private String id;
	private String parentId;

	public void setId(String id) {
		this.id = id;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
