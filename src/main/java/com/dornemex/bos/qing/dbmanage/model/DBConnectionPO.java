/*
 * Carries one stored connection's fields between the DAO and DBConnection, with times as Date
 * objects. toDBConnection converts back, turning the Dates into epoch milliseconds. It restores
 * the source only for the DB_SOURCE type.
 */
package com.dornemex.bos.qing.dbmanage.model;

import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.JsonUtil;

import java.util.Date;

/**
 * T_QING_DBINFO 的一行；FCONTENT 是数据源的 JSON
 */
public class DBConnectionPO {

	/**
	 * Type code written by DBConnection.toPO for any DBSource instance. It is also 0, the int
	 * default, so a PO whose type was never set counts as this type.
	 */
	public static final int DB_SOURCE = 0;

	/**
	 * 内置的数据中心数据源
	 */
	public static final int DB_CENTER_SOURCE = 1;

	private String id;

	private String name;

	private String content;

	private int dbSourceType;

	private String creatorId;

	private Date createTime;

	private String modifierId;

	private Date modifyTime;

	private String dbHashCode;

	private boolean shared;

	/**
	 * 只有 JDBC 数据源能从内容还原；其他类型的数据源为空
	 */
	public DBConnection toDBConnection() {
		DBConnection connection = new DBConnection();
		connection.setId(id);
		connection.setName(name);
		// Any other type leaves the source null, so calling getDBHashCode or toPO on the result
		// throws NullPointerException.
		if (dbSourceType == DB_SOURCE) {
			connection.setDbSource(JsonUtil.decodeFromString(content, DBSource.class));
		}
		// The stored digest is not carried over, because DBConnection recomputes it from the
		// source on demand.
		connection.setShared(shared);
		connection.setCreatorId(creatorId);
		connection.setModifierId(modifierId);
		// A missing date leaves the time at 0 rather than failing.
		if (createTime != null) {
			connection.setCreateTime(createTime.getTime());
		}
		if (modifyTime != null) {
			connection.setModifyTime(modifyTime.getTime());
		}
		return connection;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getDbSourceType() {
		return dbSourceType;
	}

	public void setDbSourceType(int dbSourceType) {
		this.dbSourceType = dbSourceType;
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

	public String getModifierId() {
		return modifierId;
	}

	public void setModifierId(String modifierId) {
		this.modifierId = modifierId;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public String getDBHashCode() {
		return dbHashCode;
	}

	public void setDBHashCode(String dbHashCode) {
		this.dbHashCode = dbHashCode;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}
}
