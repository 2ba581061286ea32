/*
 * Declares persistence for ext reports and their reference records: listing by groups, save, load,
 * move, delete, name checks, export loading, ordering, and switching a reference's target between
 * ID form and full-path form. Most operations take a userID alongside the ID or group they act on.
 * The reference methods come in pairs: the two loadDsbRefExtRptFid methods return lists of FIDs,
 * and the two list-taking update methods accept such a list as dsbRefFidList.
 */
package kd.bos.mservice.extreport.manage.dao;

import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;
import java.util.List;

import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.ExtReportPO;
import kd.bos.mservice.extreport.manage.model.ExtReportRefPO;

public interface IExtReportDao {
	
	/**
	 * Takes several group IDs at once, so one call can list the reports of a whole set of groups.
	 */
	public List<ExtReportVO> listExtReports(List<String> extReportGroupIDs,String userID) throws AbstractQingIntegratedException, SQLException;

	public String saveOrUpdateExtReport(ExtReportPO extReportPO,String userID) throws ExtReportNameDuplicateException, AbstractQingIntegratedException, SQLException;

	public void  deleteExtReport(String extReportID,String userID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * This overload filters by userID as well; the overload below looks a report up by ID alone.
	 */
	public ExtReportVO loadExtReportByID(String extReportID,String userID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 根据extreportID查询结果集对象
	 * @param extReportID
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public ExtReportVO loadExtReportByID(String extReportID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Declares ExtReportNameDuplicateException, so a caller moving a report into another group
	 * must handle a name clash there.
	 */
	public void moveExtReport(ExtReportPO extReportPO,String userID) throws AbstractQingIntegratedException, SQLException, ExtReportNameDuplicateException;

	public boolean existsExtReportInGroup(String extReportGroupID,String userID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Takes no report ID, so it has no way to exclude a report's own row when testing a name.
	 */
	public boolean checkReportNameRepeat(String extReportGroupID, String extReportName,String userID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Returns the import/export model, which DataSetDaoImpl fills with the item's group ID and
	 * group name as well as its own fields.
	 */
	public ImExportExtReportVO loadExportExtReport(String extReportID,String userID) throws AbstractQingIntegratedException, SQLException;
	
	public ExtReportVO loadExtReportInfoByNameAndGroupID(String extreportName,String groupID,String userID) throws AbstractQingIntegratedException, SQLException;
	
	/**
	 * 加载式样引用extreportID集合对象
	 * @param extReportID
	 * @return
	 */
	public List<String> loadExtReportRefIDS(String extReportID,String userID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * Takes no separate userID; ExtReportRefPO carries a user ID, as its use in DataSetDaoImpl
	 * shows.
	 */
	public String saveExtReportRef(ExtReportRefPO extReportRefPO) throws AbstractQingIntegratedException, SQLException;

	public void deleteExtReportRefByID(String extReportRefID) throws AbstractQingIntegratedException, SQLException;
	
	/**
	 * Removes references by the ID they point from, while deleteExtReportRefByID removes
	 * references by the reference's own ID.
	 */
	public void deleteExtReportRefByRefFromID(String refFromID,String userID) throws AbstractQingIntegratedException, SQLException;
	
	/**
	 * 更新式样的排序信息
	 * @param extReportPO
	 * @param isDataSetType 为true时更新数据集的排序，否则更新报表的排序
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void updateExtReportForOrder(ExtReportPO extReportPO,boolean isDataSetType) throws AbstractQingIntegratedException, SQLException;
	
	/**
	 * 加载指定userID和refToFullPath的所有ExtReportFID的集合
	 * @param userID
	 * @param refToFullPath
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<String> loadDsbRefExtRptFidListByUserAndFullPath(String refToFullPath, String userID)
			throws AbstractQingIntegratedException, SQLException;
	
	/**
	 * 更新多个式样的引用信息，将表示全路径的字段变为表示ID的字段
	 * @param extReportID
	 * @param dsbRefFidList
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void updateRefToInfoFullPathToID(String extReportID,List<String> dsbRefFidList) throws AbstractQingIntegratedException, SQLException;
	
	/**
	 * 加载指定userID和refToID的所有ExtReportFID的集合
	 * @param userID
	 * @param refToID
	 * @return
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public List<String> loadDsbRefExtRptFidListByUserAndID(String refToID,String userID) throws AbstractQingIntegratedException, SQLException;

	/**
	 * 更新多个式样的引用信息，将表示ID的字段变为表示全路径的字段
	 * @param pathModelJson
	 * @param dsbRefFidList
	 * @throws AbstractQingIntegratedException
	 * @throws SQLException
	 */
	public void updateRefToInfoIDToFullPath(String pathModelJson, List<String> dsbRefFidList) throws AbstractQingIntegratedException,
			SQLException;
}
