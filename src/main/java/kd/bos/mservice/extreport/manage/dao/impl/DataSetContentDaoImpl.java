/*
 * Keeps the binary content of a data set in its own table, keyed by data set ID. Reads go through
 * the inherited loadContent and writes through insertContent. Deletes run directly on the executer
 * that the constructor hands to the superclass. A save is a delete by ID followed by an insert.
 */
package kd.bos.mservice.extreport.manage.dao.impl;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;

import kd.bos.mservice.extreport.manage.dao.IDataSetContentDao;

public class DataSetContentDaoImpl extends AbstractContentDao implements IDataSetContentDao {

	public DataSetContentDaoImpl(IDBExcuter dbExcuter) {
		super(dbExcuter);
	}

	@Override
	public byte[] loadDataSetContent(String dataSetID) throws AbstractQingIntegratedException, SQLException {
		return loadContent(ExtReportSqlContant.T_QING_DATASET_CONTENT_QUERY_BY_ID, dataSetID);
	}

	@Override
	public void saveDataSetConent(String dataSetID, byte[] content) throws AbstractQingIntegratedException, SQLException {
		// Clearing the ID first means a repeated save replaces the stored bytes instead of
		// inserting a row beside them.
		deleteDataSetConent(dataSetID);
		insertContent(ExtReportSqlContant.T_QING_DATASET_CONTENT, ExtReportSqlContant.T_QING_DATASET_CONTENT_INSERT, dataSetID, content);
	}

	@Override
	public void deleteDataSetConent(String dataSetID) throws AbstractQingIntegratedException, SQLException {
		dbExcuter.execute(ExtReportSqlContant.T_QING_DATASET_CONTENT_DELETE_BY_ID, new Object[] { dataSetID });
	}
}
