/*
 * Holds display data for one referrer (name, full path, creator name, creation time and referrer
 * kind), all filled through setters.
 */
package com.dornemex.bos.qing.dbmanage.model;

/**
 * 引用方的展示信息，由对应类型的 IProvideDBRefDetail 生成
 */
public class DBRefInfoVO {

	private String name;

	private String fullPath;

	private String creatorName;

	/**
	 * A primitive long, so an unset value reads as 0 rather than null, unlike the Date in
	 * DBRefInfo.
	 */
	private long createTime;

	private RefFromType refFromType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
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

	public RefFromType getRefFromType() {
		return refFromType;
	}

	public void setRefFromType(RefFromType refFromType) {
		this.refFromType = refFromType;
	}
}
