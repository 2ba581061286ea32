package kd.bos.mservice.extreport.manage.dao;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;

/**
 * Data set design content, stored in T_QING_DATASET_CONTENT.
 */
public interface IDataSetContentDao {

	/**
	 * Returns null when the data set has no content.
	 */
	public byte[] loadDataSetContent(String dataSetID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Replaces any content stored for the data set.
	 */
	public void saveDataSetConent(String dataSetID, byte[] content) throws AbstractQingIntegratedException, SQLException;

	public void deleteDataSetConent(String dataSetID) throws AbstractQingIntegratedException, SQLException;
}
