/*
 * Carries one reference record between a referring object and a database connection as plain
 * mutable fields, with no validation on any setter. fromType tells which kind of object fromId
 * names.
 */
package com.dornemex.bos.qing.dbmanage.model;

import java.util.Date;

/**
 * T_QING_DBINFO_REF 的一行：fromId 的对象引用了 toId 的连接（toId 为空串表示尚未找到）
 */
public class DBRefInfo {

	private String id;

	private String fromId;

	private String toId;

	private String hashCode;

	private RefFromType fromType;

	private String creatorId;

	/**
	 * Kept as java.util.Date here, whereas DBRefInfoVO exposes the creation time as a long.
	 */
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}

	public RefFromType getFromType() {
		return fromType;
	}

	public void setFromType(RefFromType fromType) {
		this.fromType = fromType;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
