/*
 * Read-only node of an entity tree with English and Chinese names, an object id, a node type
 * string and a list of child nodes of the same type, so trees of any depth can be walked through
 * getChildren.
 */
package kd.bos.mservice.qing.dmo.model;

import java.util.List;

public class DWEntity {

	private String enName;
	private String zhName;
	private String objId;
	private String nodeType;
	private List<DWEntity> children;

	public String getEnName() {
		return enName;
	}

	public String getZhName() {
		return zhName;
	}

	public String getObjId() {
		return objId;
	}

	public String getNodeType() {
		return nodeType;
	}

	public List<DWEntity> getChildren() {
		return children;
	}
}
