// Stand-in for the report engine's macro description (com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroVO).
package com.dornemex.bos.datawizard.edd.ctrlreport.macro.model;

import java.io.Serializable;

public class ExtMacroVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fid;
	private String uid;
	private String name;
	private String desc;
	private ExtMacroType type;
	private ExtMacroValueType valueType;
	private String creatorId;
	private long createTime;

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setType(ExtMacroType type) {
		this.type = type;
	}

	public ExtMacroValueType getValueType() {
		return valueType;
	}

	public void setValueType(ExtMacroValueType valueType) {
		this.valueType = valueType;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
}
