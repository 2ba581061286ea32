/*
 * Keeps the binary content of an ext report in its own table, keyed by report ID, in the same way
 * as the data set content DAO. Reads use the inherited loadContent, and deletes run on the
 * executer passed to the superclass. A save is a delete by ID followed by an insert.
 */
package kd.bos.mservice.extreport.manage.dao.impl;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;

import kd.bos.mservice.extreport.manage.dao.IExtReportContentDao;

public class ExtReportContentDaoImpl extends AbstractContentDao implements IExtReportContentDao {

	public ExtReportContentDaoImpl(IDBExcuter dbExcuter) {
		super(dbExcuter);
	}

	@Override
	public byte[] loadExtReportContent(String extReportID) throws AbstractQingIntegratedException, SQLException {
		return loadContent(ExtReportSqlContant.T_QING_EXTRPT_CONTENT_QUERY_BY_ID, extReportID);
	}

	@Override
	public void saveExtReportConent(String extReportID, byte[] content) throws AbstractQingIntegratedException, SQLException {
		// Deleting before inserting makes a repeated save replace the content rather than add a
		// second row for the ID.
		deleteExtReportConent(extReportID);
		insertContent(ExtReportSqlContant.T_QING_EXTRPT_CONTENT, ExtReportSqlContant.T_QING_EXTRPT_CONTENT_INSERT, extReportID, content);
	}

	@Override
	public void deleteExtReportConent(String extReportID) throws AbstractQingIntegratedException, SQLException {
		dbExcuter.execute(ExtReportSqlContant.T_QING_EXTRPT_CONTENT_DELETE_BY_ID, new Object[] { extReportID });
	}
}
