/*
 * Declares the data-set persistence contract. It covers saving, renaming, moving and deleting
 * data-set rows, lookups by ID, name and group, and export loading. Two reference updates switch a
 * reference between ID form and full-path form. Most methods take a userID, and DataSetDaoImpl
 * limits those calls to rows created by that user; getDataSetByID and the two reference updates
 * take no userID parameter.
 */
package kd.bos.mservice.extreport.manage.dao;

import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;

import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.DataSetPO;
import kd.bos.mservice.extreport.manage.model.DataSetVO;
import kd.bos.mservice.extreport.manage.model.ExtReportRefPO;

public interface IDataSetDao {
	
	/**
	 * DataSetDaoImpl returns the generated ID on insert and the given ID on update. It throws
	 * ExtReportNameDuplicateException before writing anything when the name is already taken in
	 * the group.
	 */
	public String saveOrUpdateDataSet(DataSetPO dataSetPO,String userID) throws ExtReportNameDuplicateException, AbstractQingIntegratedException, SQLException;

	public void deleteDataSet(String dataSetID,String userID) throws AbstractQingIntegratedException, SQLException;

	public DataSetVO getDataSetByID(String dataSetId) throws AbstractQingIntegratedException, SQLException;

	public void moveDataSet(DataSetPO dataSetPO,String userID) throws AbstractQingIntegratedException, SQLException, ExtReportNameDuplicateException;

	public boolean existsDataSetInGroup(String dataSetGroupID,String userID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Unlike the check used by save and move, this takes no data-set ID, so a data set's own row
	 * also counts as a repeat.
	 */
	public boolean checkReportNameRepeat(String dataSetGroupID, String dataSetName,String userID) throws AbstractQingIntegratedException, SQLException;

	public ImExportExtReportVO loadExportDataSet(String dataSetID,String userID) throws AbstractQingIntegratedException, SQLException;

	public ExtReportVO loadDataSetInfoByNameAndGroupID(String extreportName, String extreportGroupID, String userID) throws AbstractQingIntegratedException,
			SQLException;

	public String loadDataSetInfoByNameAndGroupName(String dataSetName, String dataSetGroupName, String userID) throws AbstractQingIntegratedException,
			SQLException;

	public void updateRefToInfoIDToFullPath(ExtReportRefPO extReportRefPO) throws AbstractQingIntegratedException, SQLException;

	public void updateRefToInfoFullPathToID(ExtReportRefPO extReportRefPO) throws AbstractQingIntegratedException, SQLException;
	
	public void updateModifyDate(String dataSetID,String userID) throws AbstractQingIntegratedException, SQLException;
}
