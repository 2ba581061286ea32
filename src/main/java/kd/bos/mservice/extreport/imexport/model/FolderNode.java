/*
 * Mutable tree node filled through setters. addChild creates the child list on first use, so a
 * node that is never given children keeps a null list. setRelativeIds stores the list it is given,
 * not a copy.
 */
package kd.bos.mservice.extreport.imexport.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of the group and item tree offered for export and import; sent to the client as JSON.
 */
public class FolderNode {

	private String id;
	private String name;
	private String desc;
	private String extRptType;
	private String dataSetType;
	private String templateType;
	private List<String> relativeIds;
	private List<FolderNode> children;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setExtRptType(String extRptType) {
		this.extRptType = extRptType;
	}

	public void setDataSetType(String dataSetType) {
		this.dataSetType = dataSetType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}

	public void setRelativeIds(List<String> relativeIds) {
		this.relativeIds = relativeIds;
	}

	public void addChild(FolderNode child) {
		if (children == null) {
			children = new ArrayList<FolderNode>();
		}
		children.add(child);
	}
}
