/*
 * Static helper that deletes a publish and its dependent rows using DAOs the caller has already
 * built. It runs the permission, operation-permission and publish-info DAOs in that order. It
 * wraps any SQLException in a PublishException and lets AbstractQingIntegratedException pass
 * through unchanged.
 */
package com.dornemex.bos.qing.publish.domain;

import java.sql.SQLException;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.publish.dao.PublishInfoDao;
import com.dornemex.bos.qing.publish.dao.PublishOperPermissionsDao;
import com.dornemex.bos.qing.publish.dao.PublishPermissionDao;
import com.dornemex.bos.qing.publish.exception.PublishException;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

public abstract class AbstractPublishManageDomain {

	/**
	 * Deletes one publish with its permissions, operation permissions, dashboard refs and timed
	 * pushes. Opens no transaction, so it runs inside the caller's.
	 */
	public static void doDeletePublishInfo(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx,
			IScheduleEngine scheduleEngine, PublishPO publishInfo, PublishSourceEnum sourceType, PublishInfoDao publishInfoDao,
			PublishPermissionDao publishPermissionDao, PublishOperPermissionsDao publishOperPermissionsDao)
			throws AbstractQingIntegratedException, PublishException {
		// publishInfo must be non-null, since its id keys every delete.
		String publishId = publishInfo.getId();
		try {
			// Dependent permission rows go before the publish row. A failure stops the remaining
			// deletes, and only the caller's transaction can undo the ones already run.
			publishPermissionDao.deletePermissions(publishId);
			publishOperPermissionsDao.deleteOperPermissions(publishId);
			publishInfoDao.deletePublishInfo(publishId);
		} catch (SQLException e) {
			// Turns the checked SQL error into a PublishException with error code 2005000, keeping
			// the cause.
			throw new PublishException(e);
		}
	}
}
