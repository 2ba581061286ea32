/*
 * Publish helpers built around one executor. One method resolves a publish's source type with a
 * default. Another reads its operation-permission masks through a DAO that is created on first
 * use.
 */
package com.dornemex.bos.qing.publish.domain;

import java.sql.SQLException;
import java.util.Map;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.dao.PublishOperPermissionsDao;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;

public class CommonPublishDomain {

	private IDBExcuter dbExcuter;
	private PublishOperPermissionsDao publishOperPermissionsDao;

	public CommonPublishDomain(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * Created on the first call and reused by later calls on the same instance.
	 */
	private PublishOperPermissionsDao getPublishOperPermissionsDao() {
		if (publishOperPermissionsDao == null) {
			publishOperPermissionsDao = new PublishOperPermissionsDao(dbExcuter);
		}
		return publishOperPermissionsDao;
	}

	/**
	 * A publish without a recorded source was made from an analysis (subject).
	 */
	public PublishSourceEnum confirmSourceTypeByPublishInfo(PublishPO publishInfo) {
		PublishSourceEnum sourceType = publishInfo.getPublishSourceType();
		// For example, a PublishPO loaded with a blank FSOURCE has a null type and resolves to
		// subject, while a stored dashboard stays dashboard.
		return sourceType == null ? PublishSourceEnum.subject : sourceType;
	}

	public Map<String, Integer> loadPublishOperList(String publishId, String userID, boolean noOper) throws AbstractQingIntegratedException, SQLException {
		// Returns the OR-ed mask per operation type, and a null userID covers all users.
		return getPublishOperPermissionsDao().loadOperValues(publishId, userID, noOper);
	}
}
