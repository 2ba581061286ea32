package kd.bos.mservice.extreport.manage.dao;

import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;

/**
 * Packed report content, stored in T_QING_EXTRPT_CONTENT.
 */
public interface IExtReportContentDao {

	/**
	 * Returns null when the report has no content.
	 */
	public byte[] loadExtReportContent(String extReportID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Replaces any content stored for the report.
	 */
	public void saveExtReportConent(String extReportID, byte[] content) throws AbstractQingIntegratedException, SQLException;

	public void deleteExtReportConent(String extReportID) throws AbstractQingIntegratedException, SQLException;
}
