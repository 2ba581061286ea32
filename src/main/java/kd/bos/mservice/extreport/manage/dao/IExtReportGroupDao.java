/*
 * Declares persistence for ext-report groups: listing a user's groups, loading one by ID or by
 * name, saving with a duplicate-name failure, deleting, and updating order.
 */
package kd.bos.mservice.extreport.manage.dao;

import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import java.sql.SQLException;
import java.util.List;

import kd.bos.mservice.extreport.manage.exception.ExtReportGroupNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.ExtReportGroupPO;

public interface IExtReportGroupDao {

	public List<ExtReportGroupVO> listExtReportGroup(String userID) throws AbstractQingIntegratedException, SQLException;

	public ExtReportGroupVO loadExtReportGroupByGroupId(String extReportGroupID, String userID) throws AbstractQingIntegratedException,
			SQLException;

	/**
	 * Unlike the other lookups, this takes no userID and returns only the group name, not a value
	 * object.
	 */
	public String loadExtReportGroupNameByGroupId(String extReportGroupID) throws AbstractQingIntegratedException, SQLException;

	public ExtReportGroupVO loadExtReportGroupByGroupName(String extReportGroupName, String userID) throws AbstractQingIntegratedException,
			SQLException;

	/**
	 * Returns a String and declares ExtReportGroupNameDuplicateException, so callers saving a
	 * group must handle a name clash.
	 */
	public String saveOrUpdateExtReportGroup(ExtReportGroupPO extReportGroupPO, String userID) throws ExtReportGroupNameDuplicateException,
			AbstractQingIntegratedException, SQLException;

	public void deleteExtReportGroup(String extReportGroupID, String userID) throws AbstractQingIntegratedException, SQLException;

	public void updateExtReportGroupForOrder(ExtReportGroupPO groupPO, String userID) throws AbstractQingIntegratedException, SQLException;
	
}
