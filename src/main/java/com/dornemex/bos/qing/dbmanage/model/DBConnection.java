/*
 * Holds a saved connection as the service layer sees it: identity, the source object, a sharing
 * flag, audit ids and names, times in epoch milliseconds and a reference count. toPO turns it into
 * a storage object by encoding the source as JSON. It also derives the type code and the digest
 * from the source.
 */
package com.dornemex.bos.qing.dbmanage.model;

import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.util.JsonUtil;

/**
 * 保存的数据库连接
 */
public class DBConnection {

	private String id;

	private String name;

	private AbstractSource dbSource;

	private boolean shared;

	private String creatorId;

	private String creatorName;

	private long createTime;

	private String modifierId;

	private String modifierName;

	private long modifyTime;

	private int refTime;

	/**
	 * Delegates to the source, so a connection without a source throws NullPointerException here
	 * and in toPO.
	 */
	public String getDBHashCode() {
		return dbSource.getSourceHashCode();
	}

	public boolean isDBSource() {
		// Subclasses such as OpenLookengDBSource also count, and a null source gives false.
		return dbSource instanceof DBSource;
	}

	public DBConnectionPO toPO() {
		DBConnectionPO po = new DBConnectionPO();
		po.setId(id);
		po.setName(name);
		po.setContent(JsonUtil.encodeToString(dbSource));
		// Any source that is not a DBSource, for example a DmoSource, is stored as
		// DB_CENTER_SOURCE.
		po.setDbSourceType(isDBSource() ? DBConnectionPO.DB_SOURCE : DBConnectionPO.DB_CENTER_SOURCE);
		po.setCreatorId(creatorId);
		po.setModifierId(modifierId);
		po.setDBHashCode(getDBHashCode());
		po.setShared(shared);
		// Names, reference count and both times are not copied. The PO's times therefore stay null
		// unless the caller sets them, and saveDBConnection then writes nulls.
		return po;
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

	public AbstractSource getDbSource() {
		return dbSource;
	}

	public void setDbSource(AbstractSource dbSource) {
		this.dbSource = dbSource;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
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

	public int getRefTime() {
		return refTime;
	}

	public void setRefTime(int refTime) {
		this.refTime = refTime;
	}
}
