/*
 * Deletes every open-permission row of one publish in a single statement through the injected
 * executor. The class starts no transaction of its own.
 */
package com.dornemex.bos.qing.publish.dao;

import java.sql.SQLException;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

/**
 * Who may open a publish (T_QING_PUBLISH_PERMISSION).
 */
public class PublishPermissionDao {

	private static final String DELETE_BY_PUBLISH = "DELETE FROM T_QING_PUBLISH_PERMISSION WHERE FPUBLISHID = ?";

	private IDBExcuter dbExcuter;

	public PublishPermissionDao(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	public void deletePermissions(String publishId) throws AbstractQingIntegratedException, SQLException {
		dbExcuter.execute(DELETE_BY_PUBLISH, new Object[] { publishId });
	}
}
