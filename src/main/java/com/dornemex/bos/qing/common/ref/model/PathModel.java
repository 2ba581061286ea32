package com.dornemex.bos.qing.common.ref.model;

/**
 * Path of a referenced object by namespace, group name and name; persisted as JSON.
 */
public class PathModel {

	private String nameSpace;
	private String groupName;
	private String name;

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setName(String name) {
		this.name = name;
	}
}
