/*
 * Rewrites one user's dashboard references to a report, either from its full path to its ID or
 * back. Each direction first loads the FIDs of the matching reference rows through the report DAO.
 * It then updates only those rows and skips the update when nothing matches. The DAO is built on
 * first use from the executor given at construction.
 */
package com.dornemex.bos.qing.dashboard.reference;

import java.sql.SQLException;
import java.util.List;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.ISwitchPathAndIdHandler;
import com.dornemex.bos.qing.util.CollectionUtils;

import kd.bos.mservice.extreport.manage.dao.IExtReportDao;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportDaoImpl;

/**
 * Switches the dashboard refs (T_QING_DSB_REF) to one report between its path and its ID, for the
 * dashboards of the given user.
 */
public class ExtreportAppSwitchPathAndIdHandler implements ISwitchPathAndIdHandler {

	private IDBExcuter dbExcuter;
	private IExtReportDao extReportDao;

	public ExtreportAppSwitchPathAndIdHandler(QingContext qingContext, ITransactionManagement tx, IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * Made on first use and then reused, so both directions share one DAO over the same executor.
	 */
	private IExtReportDao getExtReportDao() {
		if (extReportDao == null) {
			extReportDao = new ExtReportDaoImpl(dbExcuter);
		}
		return extReportDao;
	}

	@Override
	public void replacePersistentPathToId(String fullPath, String id, String userID) throws AbstractQingIntegratedException, SQLException {
		List<String> dsbRefFidList = getExtReportDao().loadDsbRefExtRptFidListByUserAndFullPath(fullPath, userID);
		// With no matching references, no update is issued.
		if (CollectionUtils.isNotEmpty(dsbRefFidList)) {
			getExtReportDao().updateRefToInfoFullPathToID(id, dsbRefFidList);
		}
	}

	@Override
	public void replacePersistentIdToPath(String fullPath, String id, String userID) throws AbstractQingIntegratedException, SQLException {
		// The reverse lookup matches references by report ID instead of path, then stores the full
		// path in them.
		List<String> dsbRefFidList = getExtReportDao().loadDsbRefExtRptFidListByUserAndID(id, userID);
		if (CollectionUtils.isNotEmpty(dsbRefFidList)) {
			getExtReportDao().updateRefToInfoIDToFullPath(fullPath, dsbRefFidList);
		}
	}
}
