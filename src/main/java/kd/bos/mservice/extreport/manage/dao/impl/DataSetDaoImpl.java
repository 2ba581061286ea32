/*
 * Stores data sets as rows of T_QING_DATASET_INFO and rewrites reference rows in
 * T_QING_EXTRPT_REF, sending every statement through the injected IDBExcuter. Each read passes an
 * anonymous ResultHandler that maps the first row, if any, into a value object or a Boolean.
 * Object readers yield null when no row matches. Saves and moves first run the private name check,
 * which keeps a data-set name unique per group and creator before any write. Almost every
 * statement filters on FCREATORID or FUSERID; getDataSetByID is the exception.
 */
package kd.bos.mservice.extreport.manage.dao.impl;

import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.manage.dao.IDataSetDao;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.DataSetPO;
import kd.bos.mservice.extreport.manage.model.DataSetVO;
import kd.bos.mservice.extreport.manage.model.ExtReportRefPO;

public class DataSetDaoImpl implements IDataSetDao {

	private IDBExcuter dbExcuter;

	public DataSetDaoImpl(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	@Override
	public String saveOrUpdateDataSet(DataSetPO dataSetPO, String userID) throws ExtReportNameDuplicateException,
			AbstractQingIntegratedException, SQLException {
		String dataSetID = dataSetPO.getDataSetID();
		String groupID = dataSetPO.getDataSetGroupID();
		String dataSetName = dataSetPO.getDataSetName();
		// On insert, the PO's update time becomes both the creation and the modification date; the
		// update branch writes neither date.
		Date currentTime = dataSetPO.getUpdateTime();

		// The check runs before either branch, so a name clash aborts without writing. With a null
		// ID, any same-named row in the group counts as a clash; with an ID, a row carrying that
		// same ID is the data set itself and is allowed.
		if (checkDataSetNameExist(dataSetID, dataSetName, groupID,userID)) {
			throw new ExtReportNameDuplicateException();
		}
		String sql = null;
		List<Object> params = new ArrayList<Object>();
		// A null or whitespace-only ID selects insert; anything else selects update. The update's
		// WHERE clause also matches FGROUPID and FCREATORID, so a PO naming a different group, or
		// a row owned by another user, changes nothing; group changes go through moveDataSet.
		if ((dataSetID == null) || (dataSetID.trim().isEmpty())) {
			//插入
			sql = "INSERT INTO T_QING_DATASET_INFO (FID, FNAME, FDESCRIPTION, FTYPE, FCREATORID, FCREATEDATE, FMODIFYDATE, FGROUPID, FORDERID) VALUES(?,?,?,?,?,?,?,?,?)";
			// The new ID comes from the executor's generator, keyed by table name, and is what the
			// method returns; FORDERID starts at 0.
			dataSetID = dbExcuter.genStringId("T_QING_DATASET_INFO");
			params.add(dataSetID);
			params.add(dataSetName);
			params.add(dataSetPO.getDescription());
			params.add(dataSetPO.getType());
			params.add(userID);
			params.add(currentTime);
			params.add(currentTime);
			params.add(groupID);
			params.add(0);
		} else {
			//更新
			sql = "UPDATE T_QING_DATASET_INFO SET FNAME = ?, FDESCRIPTION = ? WHERE FID = ? AND FGROUPID = ? AND FCREATORID = ?";
			params.add(dataSetName);
			params.add(dataSetPO.getDescription());
			params.add(dataSetPO.getDataSetID());
			params.add(groupID);
			params.add(userID);
		}
		dbExcuter.execute(sql, params.toArray());
		
		return dataSetID;
	}

	/**
	 * Returns true when another data set of the same user already has this name in the group. Only
	 * the first returned row is examined. Example: renaming data set A1 to Sales in group G, where
	 * row B2 is already named Sales, yields FID B2; B2 differs from A1, so the result is true and
	 * the caller throws. Keeping A1's current name yields A1 itself, so the result is false.
	 */
	private boolean checkDataSetNameExist(final String dataSetID, String dataSetName, String groupID, String userID)
			throws AbstractQingIntegratedException, SQLException {
		String sql = "SELECT FID FROM T_QING_DATASET_INFO WHERE FGROUPID = ? AND FNAME = ? AND FCREATORID = ?";
		return dbExcuter.query(sql, new Object[]{groupID,dataSetName,userID}, new ResultHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws SQLException {
				if (rs.next()) {
					if (dataSetID == null) {// 没有dataSetID时，同名即视为重复
						return Boolean.TRUE;
					}
					if (!rs.getString("FID").equals(dataSetID)) {
						return Boolean.TRUE;
					}
				}
				return Boolean.FALSE;
			}
		});
	}

	@Override
	public DataSetVO getDataSetByID(String dataSetId) throws AbstractQingIntegratedException, SQLException {
		// Looks up by FID alone, with no creator filter. Timestamps are converted to epoch
		// milliseconds, and no matching row gives null.
		String sql = "SELECT FID, FNAME, FDESCRIPTION, FTYPE, FCREATORID, FCREATEDATE, FMODIFYDATE, FGROUPID, FCREATORID FROM T_QING_DATASET_INFO WHERE FID = ?";
		return dbExcuter.query(sql, new Object[] {dataSetId},new ResultHandler<DataSetVO>() {
			@Override
			public DataSetVO handle(ResultSet rs) throws SQLException {
				DataSetVO dataSetVO = null;
				if (rs.next()) {
					dataSetVO = new DataSetVO();
					dataSetVO.setDataSetID(rs.getString("FID"));
					dataSetVO.setDataSetName(rs.getString("FNAME"));
					dataSetVO.setDescription(rs.getString("FDESCRIPTION"));
					dataSetVO.setDataSetGroupID(rs.getString("FGROUPID"));
					dataSetVO.setType(rs.getString("FTYPE"));
					dataSetVO.setCreateTime(rs.getTimestamp("FCREATEDATE").getTime());
					dataSetVO.setModifyTime(rs.getTimestamp("FMODIFYDATE").getTime());
					dataSetVO.setCreatorId(rs.getString("FCREATORID"));
				}
				return dataSetVO;
			}
		});
	}

	@Override
	public void deleteDataSet(String dataSetID,String userID) throws AbstractQingIntegratedException, SQLException {
		// A blank ID skips the statement, and the creator filter leaves another user's data set
		// untouched.
		if (StringUtils.isNotBlank(dataSetID)) {
			String sql = "DELETE FROM T_QING_DATASET_INFO WHERE FID = ? AND FCREATORID = ?";
			dbExcuter.execute(sql, new Object[] { dataSetID,userID});
		}
	}

	@Override
	public void moveDataSet(DataSetPO dataSetPO,String userID) throws AbstractQingIntegratedException,
			SQLException, ExtReportNameDuplicateException {
		String dataSetID = dataSetPO.getDataSetID();
		String dataSetName = dataSetPO.getDataSetName();
		String groupID = dataSetPO.getDataSetGroupID();
		// The name is checked in the destination group, where it must be unique; if the data set
		// is already in that group, its own ID excuses its own row.
		if (checkDataSetNameExist(dataSetID, dataSetName, groupID,userID)) {
			throw new ExtReportNameDuplicateException();
		}
		// Only FGROUPID changes; the name and the modify date stay as they were.
		String sql = "UPDATE T_QING_DATASET_INFO SET FGROUPID = ? WHERE FID=? AND FCREATORID = ?";
		dbExcuter.execute(sql, new Object[]{groupID,dataSetID,userID});
	}

	@Override
	public boolean existsDataSetInGroup(String dataSetGroupID,String userID) throws AbstractQingIntegratedException, SQLException {
		String sql = "SELECT 1 FROM T_QING_DATASET_INFO WHERE FGROUPID = ? AND FCREATORID = ?";
		return dbExcuter.query(sql, new Object[]{dataSetGroupID,userID},new ResultHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws SQLException {
				// Returns true as soon as one row exists; the selected value is never read.
				return rs.next();
			}
		});
	}

	@Override
	public boolean checkReportNameRepeat(String dataSetGroupID, String dataSetName,String userID) throws AbstractQingIntegratedException, SQLException {
		String sql = "SELECT 1 FROM T_QING_DATASET_INFO WHERE FGROUPID = ? AND FNAME = ? AND FCREATORID = ? ";
		return dbExcuter.query(sql, new Object[]{dataSetGroupID,dataSetName,userID},new ResultHandler<Boolean>() {
			@Override
			public Boolean handle(ResultSet rs) throws SQLException {
				// Any matching row, including the data set's own, makes this true.
				return rs.next();
			}
		});
	}

	@Override
	public ImExportExtReportVO loadExportDataSet(String dataSetID,String userID) throws AbstractQingIntegratedException, SQLException {
		// The group ID and name come from the LEFT JOINed group row, so a data set whose group row
		// is missing still loads, with both group fields null.
		String sql = "SELECT T.FID, T.FNAME, T.FTYPE, T.FDESCRIPTION,  G.FID FGROUPID, G.FNAME FGROUPNAME "
				+ " FROM T_QING_DATASET_INFO T "
				+ " LEFT JOIN T_QING_EXTRPT_GROUP G ON G.FID = T.FGROUPID" + " WHERE T.FID = ? AND T.FCREATORID = ?";
		return dbExcuter.query(sql, new Object[] { dataSetID,userID},new ResultHandler<ImExportExtReportVO>() {
			@Override
			public ImExportExtReportVO handle(ResultSet rs) throws SQLException {
				ImExportExtReportVO exportExtReportVO = null;
				if (rs.next()) {
					exportExtReportVO = new ImExportExtReportVO();
					exportExtReportVO.setExtreportID(rs.getString("FID"));
					exportExtReportVO.setExtreportName(rs.getString("FNAME"));
					exportExtReportVO.setDataSetType(rs.getString("FTYPE"));
					exportExtReportVO.setDescription(rs.getString("FDESCRIPTION"));
					exportExtReportVO.setExtreportGroupID(rs.getString("FGROUPID"));
					exportExtReportVO.setExtreportGroupName(rs.getString("FGROUPNAME"));
				}
				return exportExtReportVO;
			}
		});
	}

	@Override
	public ExtReportVO loadDataSetInfoByNameAndGroupID(String extreportName, String extreportGroupID, String userID) throws AbstractQingIntegratedException,
			SQLException {
		String sql = "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE, FTYPE, FMODIFYDATE, FGROUPID "
				+ "FROM T_QING_DATASET_INFO WHERE FNAME = ? AND FGROUPID = ? AND FCREATORID = ?";
		return dbExcuter.query(sql, new Object[]{extreportName,extreportGroupID,userID},new ResultHandler<ExtReportVO>() {

			@Override
			public ExtReportVO handle(ResultSet rs) throws SQLException {
				ExtReportVO vo = null;
				if (rs.next()) {
					vo = new ExtReportVO();
					vo.setExtReportID(rs.getString("FID"));
					vo.setExtReportName(rs.getString("FNAME"));
					vo.setDescription(rs.getString("FDESCRIPTION"));
					vo.setExtReportGroupID(rs.getString("FGROUPID"));
					vo.setCreateTime(rs.getTimestamp("FCREATEDATE").getTime());
					vo.setModifyTime(rs.getTimestamp("FMODIFYDATE").getTime());
					vo.setDataSetType(rs.getString("FTYPE"));
				}
				return vo;
			}

		});
	}

	@Override
	public String loadDataSetInfoByNameAndGroupName(String dataSetName, String dataSetGroupName, String userID)
			throws AbstractQingIntegratedException, SQLException {
		// The WHERE condition on the group name drops rows with no matching group, so the LEFT
		// JOIN acts as an inner join here.
		String sql = "SELECT INFO.FID FROM T_QING_DATASET_INFO INFO "
				+ "LEFT JOIN T_QING_EXTRPT_GROUP ON INFO.FGROUPID = T_QING_EXTRPT_GROUP.FID "
				+ "WHERE INFO.FNAME = ? AND T_QING_EXTRPT_GROUP.FNAME = ? AND INFO.FCREATORID = ?";
		return dbExcuter.query(sql, new Object[]{dataSetName,dataSetGroupName,userID},new ResultHandler<String>() {

			@Override
			public String handle(ResultSet rs) throws SQLException {
				// The loop returns on its first pass, so only the first matching FID is returned,
				// or null if there is none.
				while (rs.next()) {
					return rs.getString("FID");
				}
				return null;
			}

		});
	}

	@Override
	public void updateRefToInfoIDToFullPath(ExtReportRefPO extReportRefPO) throws AbstractQingIntegratedException, SQLException {
		String sql = null;
		List<Object> params = new ArrayList<Object>();
			// Switches references from ID form to path form: the full path is written and FREFTOID
			// is set to a single space. Rows match on target ID, target type and user, so several
			// reference rows may change in one call.
			sql = "UPDATE T_QING_EXTRPT_REF SET FREFTOFULLPATH = ?, FREFTOID = ' ' WHERE FREFTOID = ? AND FREFTOTYPE = ? AND FUSERID = ?";
			params.add(extReportRefPO.getRefToFullPath());
			params.add(extReportRefPO.getRefToID());
			params.add(extReportRefPO.getRefToType());
			params.add(extReportRefPO.getUserID());
			dbExcuter.execute(sql, params.toArray());
	}

	@Override
	public void updateRefToInfoFullPathToID(ExtReportRefPO extReportRefPO) throws AbstractQingIntegratedException, SQLException {
		// Reverses the update above: rows holding the given full path get the ID back, and their
		// path is set to a single space.
		String sql = "UPDATE T_QING_EXTRPT_REF SET FREFTOID = ?, FREFTOFULLPATH = ' ' WHERE FREFTOFULLPATH = ? AND FREFTOTYPE = ? AND FUSERID = ?";
		List<Object> params = new ArrayList<Object>();
		params.add(extReportRefPO.getRefToID());
		params.add(extReportRefPO.getRefToFullPath());
		params.add(extReportRefPO.getRefToType());
		params.add(extReportRefPO.getUserID());
		dbExcuter.execute(sql, params.toArray());
	}

	/**
	 * Stamps FMODIFYDATE with the JVM's current time rather than a time from the caller.
	 * saveOrUpdateDataSet leaves this column unchanged on update, while this statement writes it.
	 */
	@Override
	public void updateModifyDate(String dataSetID,String userID) throws AbstractQingIntegratedException,
			SQLException {
		//更新数据集修改时间戳
		dbExcuter.execute("UPDATE T_QING_DATASET_INFO SET FMODIFYDATE=? WHERE FID=? and FCREATORID=?", new Object[]{new Date(),dataSetID,userID});
	}
}
