/*
 * Holds the fields shared by every macro type as a mutable bean with no validation, so any field
 * may be null or zero. The protected copy constructor lets type-specific subclasses be built from
 * a loaded common record.
 */
package com.dornemex.bos.qing.macro.model.vo;

import com.dornemex.bos.qing.macro.model.MacroType;

/**
 * 宏的公共信息，各类型的宏在子类中补充自己的定义
 */
public class Macro {

	private String fid;

	private String uid;

	private String name;

	private String desc;

	private MacroType type;

	private boolean multiValued;

	private String creatorId;

	private String creatorName;

	private long createTime;

	private String modifierId;

	private String modifierName;

	private long modifyTime;

	private Reference reference;

	public Macro() {
	}

	/**
	 * Copies all thirteen fields one by one. A field added to this class must also be copied here,
	 * or SQLMacro and FormulaMacro built from a loaded Macro will lose it.
	 */
	protected Macro(Macro macro) {
		this.fid = macro.fid;
		this.uid = macro.uid;
		this.name = macro.name;
		this.desc = macro.desc;
		this.type = macro.type;
		this.multiValued = macro.multiValued;
		this.creatorId = macro.creatorId;
		this.creatorName = macro.creatorName;
		this.createTime = macro.createTime;
		this.modifierId = macro.modifierId;
		this.modifierName = macro.modifierName;
		this.modifyTime = macro.modifyTime;
		// Assigns the Reference object itself rather than a copy, so a change made through either
		// macro shows in both.
		this.reference = macro.reference;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public MacroType getType() {
		return type;
	}

	public void setType(MacroType type) {
		this.type = type;
	}

	public boolean isMultiValued() {
		return multiValued;
	}

	public void setMultiValued(boolean multiValued) {
		this.multiValued = multiValued;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	public void setModifierName(String modifierName) {
		this.modifierName = modifierName;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long modifyTime) {
		this.modifyTime = modifyTime;
	}

	public void setReference(Reference reference) {
		this.reference = reference;
	}
}
