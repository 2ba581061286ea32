/*
 * Reads and writes one user's report groups through the injected executor. It uses SQL from
 * ExtReportSqlContant and binds the ? parameters in array order. Every statement filters or stamps
 * FCREATORID with the passed userID, except the name-by-ID lookup. Listing for a user with no
 * groups creates a default group through saveOrUpdateExtReportGroup, so that creation also goes
 * through the duplicate-name check. Saves choose insert or update by whether the PO carries an ID,
 * and the name check runs before either.
 */
package kd.bos.mservice.extreport.manage.dao.impl;

import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.util.CollectionUtils;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.mservice.extreport.manage.dao.IExtReportGroupDao;
import kd.bos.mservice.extreport.manage.exception.ExtReportGroupNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.ExtReportGroupPO;

public class ExtReportGroupDaoImpl implements IExtReportGroupDao {

	private IDBExcuter dbExcuter;
	
	public ExtReportGroupDaoImpl(IDBExcuter dbExcuter){
		this.dbExcuter = dbExcuter;
	}
	/**
	 * Returns the user's groups, or a one-element list holding a newly created default group when
	 * the first load finds none. If that creation hits a duplicate name, the empty first-load list
	 * is returned and the exception is swallowed.
	 */
	@Override
	public List<ExtReportGroupVO> listExtReportGroup(String userID) throws AbstractQingIntegratedException, SQLException {
		List<ExtReportGroupVO> groupList = loadExtReportGroupByUserID(userID);
		if(CollectionUtils.isEmpty(groupList)){
			try {
				return initDefaultGroup(userID);
			} catch (ExtReportGroupNameDuplicateException e) {
				return groupList;
			}
		}
		return groupList;
	}


	private List<ExtReportGroupVO> initDefaultGroup(String userID) throws AbstractQingIntegratedException, SQLException, ExtReportGroupNameDuplicateException {
		// Any row with this creator counts as existing, because the handler only asks whether the
		// cursor has a first row.
		boolean existsGroup = dbExcuter.query("SELECT 1 FROM "+ExtReportSqlContant.T_QING_EXTRPT_GROUP+" WHERE FCREATORID = ? ",new Object[]{userID},new ResultHandler<Boolean>() {
			public Boolean handle(ResultSet rs) throws SQLException {
				return rs.next();
			}
		});
		// Checking again here means that a group created after the caller's load is reloaded and
		// returned, instead of a default group being added beside it.
		if (!existsGroup) {
			List<ExtReportGroupVO> extGroupList = new ArrayList<ExtReportGroupVO>(1);
			ExtReportGroupPO extReportGroupPO = new ExtReportGroupPO();
			extReportGroupPO.setExtReportGroupName("\u9ed8\u8ba4\u5206\u7c7b");
			// The PO has no ID, so the save takes its insert branch and generates the ID that is
			// put on the returned VO.
			String extReportGroupID = saveOrUpdateExtReportGroup(extReportGroupPO,userID);
			ExtReportGroupVO extReportGroupVO = new ExtReportGroupVO();
			extReportGroupVO.setExtReportGroupName("\u9ed8\u8ba4\u5206\u7c7b");
			extReportGroupVO.setExtReportGroupID(extReportGroupID);
			extGroupList.add(extReportGroupVO);
			return  extGroupList;
		}
		else{
			return loadExtReportGroupByUserID(userID);
		}
	}

	/**
	 * 根据用户id加载
	 * @param userID
	 * @return
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	private List<ExtReportGroupVO> loadExtReportGroupByUserID(String userID) throws AbstractQingIntegratedException, SQLException {
		// Rows are ordered by FORDERID descending, then FCREATEDATE ascending. For example, order
		// values 5, 5 and 2 list the two 5s oldest first, then the 2.
		String sql = ExtReportSqlContant.T_QING_EXTRPT_GROUP_QUERY_ALL;
		return dbExcuter.query(sql, new Object[]{userID},new ResultHandler<List<ExtReportGroupVO>>() {
			public List<ExtReportGroupVO> handle(ResultSet rs) throws SQLException {
				List<ExtReportGroupVO> voList = new ArrayList<ExtReportGroupVO>(10);
				while (rs.next()) {
					ExtReportGroupVO vo = new ExtReportGroupVO();
					vo.setExtReportGroupID(rs.getString("FID"));
					vo.setExtReportGroupName(rs.getString("FNAME"));
					voList.add(vo);
				}
				return voList;
			}
		});
	}
	
	/**
	 * Reads only the first matching row and returns null when the user has no group with this ID.
	 */
	@Override
	public ExtReportGroupVO loadExtReportGroupByGroupId(String groupID,String userID) throws AbstractQingIntegratedException, SQLException{
		String sql = ExtReportSqlContant.T_QING_EXTRPT_GROUP_QUERY_BY_ID;
		return dbExcuter.query(sql, new Object[]{groupID,userID},new ResultHandler<ExtReportGroupVO>() {
			public ExtReportGroupVO handle(ResultSet rs) throws SQLException {
				ExtReportGroupVO vo = null;
				if (rs.next()) {
					vo = new ExtReportGroupVO();
					vo.setExtReportGroupID(rs.getString("FID"));
					vo.setExtReportGroupName(rs.getString("FNAME"));
				}
				return vo;
			}
		});
	}
	
	@Override
	public ExtReportGroupVO loadExtReportGroupByGroupName(String extReportGroupName,String userID) throws AbstractQingIntegratedException, SQLException{
		String sql = ExtReportSqlContant.T_QING_EXTRPT_GROUP_QUERY_BY_NAME;
		return dbExcuter.query(sql, new Object[]{extReportGroupName,userID},new ResultHandler<ExtReportGroupVO>() {
			public ExtReportGroupVO handle(ResultSet rs) throws SQLException {
				ExtReportGroupVO vo = null;
				if (rs.next()) {
					vo = new ExtReportGroupVO();
					vo.setExtReportGroupID(rs.getString("FID"));
					vo.setExtReportGroupName(rs.getString("FNAME"));
				}
				return vo;
			}
		});
	}
	
	/**
	 * 新增、更新操作，id为空新增，不为空更新
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 * @throws ExtReportGroupNameDuplicateException 
	 */
	@Override
	public String saveOrUpdateExtReportGroup(ExtReportGroupPO extReportGroupPO,String userID) throws ExtReportGroupNameDuplicateException, AbstractQingIntegratedException, SQLException {
		// The duplicate check runs before the insert/update choice, so both paths reject a name
		// that another of the user's groups already holds.
		String extreportGroupName = extReportGroupPO.getExtReportGroupName();
		String extreportGroupID = extReportGroupPO.getExtReportGroupID();
		//重名检测
		if(checkExtReportGroupNameExist(extreportGroupID,extreportGroupName,userID)){
			throw new ExtReportGroupNameDuplicateException();
		}
		
		String sql = null;
		List<Object> params = new ArrayList<Object>();
		// Only a null ID means insert. Any other ID updates rows matched on both FID and creator,
		// so an ID the user doesn't own changes nothing.
		if(extreportGroupID==null){
			sql = ExtReportSqlContant.T_QING_EXTRPT_GROUP_INSERT;
			extreportGroupID = dbExcuter.genStringId(ExtReportSqlContant.T_QING_EXTRPT_GROUP);
			// Parameters follow the INSERT column order: FID, FNAME, FCREATORID, FCREATEDATE,
			// FMODIFYDATE.
			params.add(extreportGroupID);
			params.add(extreportGroupName);
			params.add(userID);
			params.add(new Date());
			params.add(new Date());
		}else{
			sql = ExtReportSqlContant.T_QING_EXTRPT_GROUP_UPDATE;
			// Parameters follow the UPDATE: name and modify date for the SET clause, then FID and
			// creator for the WHERE clause.
			params.add(extreportGroupName);
			params.add(new Date());
			params.add(extreportGroupID);
			params.add(userID);
		}
		dbExcuter.execute(sql, params.toArray());
		return extreportGroupID;
	}

	@Override
	public void deleteExtReportGroup(String groupID,String userID) throws AbstractQingIntegratedException, SQLException {
		// A blank ID makes the call a no-op.
		if(StringUtils.isNotBlank(groupID)){
			String sql = ExtReportSqlContant.T_QING_EXTRPT_GROUP_DELETE_BY_ID;
			dbExcuter.execute(sql, new Object[]{groupID,userID});
		}
	}

	/**
	 * 检测分组名是否已存在
	 * 1、为空，表新增，只要判断当前用户下是否有相同名字的分组 
	 * 2、不为空，表修改
	 * @param extreportGroupID
	 * @param extreportGroupName
	 * @return
	 * @throws SQLException 
	 * @throws AbstractQingIntegratedException 
	 */
	private boolean checkExtReportGroupNameExist(final String extreportGroupID, String extreportGroupName,String userID) throws AbstractQingIntegratedException, SQLException{
		// Only the first same-named row is inspected. For a new group (null ID), any match is a
		// duplicate. For an update, a match counts only if its FID differs. So renaming g1 to its
		// current name passes, while taking a name held by g2 returns true.
		String sql = ExtReportSqlContant.T_QING_EXTRPT_GROUP_CHECK_EXISTS;
		return dbExcuter.query(sql, new Object[]{extreportGroupName,userID}, new ResultHandler<Boolean>() {
			public Boolean handle(ResultSet rs) throws SQLException {
				if(rs.next()){
					if(extreportGroupID==null){
						return Boolean.TRUE;
					}else if(!rs.getString("FID").equals(extreportGroupID)){
						return Boolean.TRUE;
					}
				}
				return Boolean.FALSE;
			}
		});
	}

	@Override
	public void updateExtReportGroupForOrder(ExtReportGroupPO extReportGroupPO,String userID) throws AbstractQingIntegratedException, SQLException{
		// Binds FORDERID, FMODIFYDATE, FID, FCREATORID, matching the placeholders of the group
		// order update.
		List<Object> params = new ArrayList<Object>();
		String sql = ExtReportSqlContant.T_QING_EXTRPT_GROUP_UPDATE_ORDER;
		params.add(extReportGroupPO.getOrderID());
		params.add(new Date());
		params.add(extReportGroupPO.getExtReportGroupID());
		params.add(userID);
		dbExcuter.execute(sql, params.toArray());
	}
	@Override
	public String loadExtReportGroupNameByGroupId(String groupID) throws AbstractQingIntegratedException, SQLException {
		// Has no creator filter, so the name of any user's group is returned by ID, or null when
		// no row exists.
		String sql = ExtReportSqlContant.T_QING_EXTRPT_GROUP_QUERY_NAME_BY_ID;
		return dbExcuter.query(sql, new Object[]{groupID},new ResultHandler<String>() {
			public String handle(ResultSet rs) throws SQLException {
				if(rs.next()){
					return rs.getString("FNAME");
				}
				return null;
			}
		});
	}
}
