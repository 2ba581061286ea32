/*
 * Reads and writes extended-report records through the injected IDBExcuter. Report rows live in
 * T_QING_EXTRPT_INFO and dataset rows in T_QING_DATASET_INFO; references from a report live in
 * T_QING_EXTRPT_REF, and dashboard references in T_QING_DSB_REF. Each method builds parameterized
 * SQL, supplies positional values in placeholder order, and maps any result through an anonymous
 * ResultHandler. Most report reads and writes are filtered by creator ID, so a call only sees or
 * changes rows carrying that user. Save and move first run a private per-group, per-creator name
 * check and throw ExtReportNameDuplicateException before any write.
 */
package kd.bos.mservice.extreport.manage.dao.impl;

import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.ref.model.RefTypeEnum;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.manage.dao.IExtReportDao;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.mservice.extreport.manage.model.ExtReportPO;
import kd.bos.mservice.extreport.manage.model.ExtReportRefPO;
import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

/**
 * 拓展报表DAO实现类
 */
public class ExtReportDaoImpl implements IExtReportDao {

    /**
     * Executor used by every method for queries, updates and ID generation; set once by the
     * constructor and not reassigned anywhere in this class.
     */
    private IDBExcuter dbExcuter;

    public ExtReportDaoImpl(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    @Override
    public List<ExtReportVO> listExtReports(List<String> groupIDList, String userID) throws AbstractQingIntegratedException, SQLException {
        // Both SELECTs in the union reuse this placeholder list, so the group IDs have to be bound
        // twice below.
        String sqlInGroupID = getListParamStrInSQL(groupIDList);
        // Values must follow placeholder order: group IDs and user for the report branch, then the
        // same again for the dataset branch. With groups [g1, g2] and user u the array is g1, g2,
        // u, g1, g2, u, matching six question marks.
        ArrayList<Object> queryValue = new ArrayList<Object>();
        queryValue.addAll(groupIDList);
        queryValue.add(userID);
        queryValue.addAll(groupIDList);
        queryValue.add(userID);
        // Merges reports and datasets into one list. Each branch fills the columns its table lacks
        // with constants: reports get FEXTRPTTYPE '0' and an empty data-set type, while datasets
        // get FEXTRPTTYPE '1', an empty template type and FTYPE as data-set type. Because
        // FEXTRPTTYPE differs, UNION's duplicate removal never merges a report row with a dataset
        // row. Rows sort by FORDERID ascending, and newest creation first among equal order
        // values.
        String sql = "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE, FMODIFYDATE, FTEMPLATETYPE, FGROUPID, FEXTRPTTYPE, FDATASETTYPE, FORDERID " +
                "FROM (  " +
                "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE, FMODIFYDATE, FTEMPLATETYPE, FGROUPID, '0' AS FEXTRPTTYPE, '' AS FDATASETTYPE, FORDERID " +
                " FROM T_QING_EXTRPT_INFO " +
                " WHERE FGROUPID IN (" + sqlInGroupID + ") AND FCREATORID = ? " +
                " UNION SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE, FMODIFYDATE, '' AS FTEMPLATETYPE, FGROUPID, '1' AS FEXTRPTTYPE , FTYPE AS FDATASETTYPE , FORDERID " +
                " FROM T_QING_DATASET_INFO " +
                " WHERE FGROUPID IN (" + sqlInGroupID + ") AND FCREATORID = ? ) T " +
                "ORDER BY  T.FORDERID ASC, T.FCREATEDATE DESC ";

        return dbExcuter.query(sql, queryValue.toArray(), new ResultHandler<List<ExtReportVO>>() {
            @Override
            public List<ExtReportVO> handle(ResultSet rs) throws SQLException {
                // Maps every row in the query's sort order; the create and modify timestamps are
                // stored on the VO as epoch milliseconds via getTime.
                List<ExtReportVO> voList = new ArrayList<ExtReportVO>(10);
                while (rs.next()) {
                    ExtReportVO vo = new ExtReportVO();
                    vo.setExtReportID(rs.getString("FID"));
                    vo.setExtReportName(rs.getString("FNAME"));
                    vo.setDescription(rs.getString("FDESCRIPTION"));
                    vo.setExtReportGroupID(rs.getString("FGROUPID"));
                    vo.setTemplateType(rs.getString("FTEMPLATETYPE"));
                    vo.setCreateTime(rs.getTimestamp("FCREATEDATE").getTime());
                    vo.setModifyTime(rs.getTimestamp("FMODIFYDATE").getTime());
                    vo.setExtRptType(rs.getString("FEXTRPTTYPE"));
                    vo.setDataSetType(rs.getString("FDATASETTYPE"));
                    vo.setOrderID(rs.getInt("FORDERID"));
                    voList.add(vo);
                }
                return voList;
            }
        });
    }

    @Override
    public String saveOrUpdateExtReport(ExtReportPO extreportPO, String userID) throws ExtReportNameDuplicateException, AbstractQingIntegratedException,
            SQLException {
        String extreportID = extreportPO.getExtReportID();
        String groupID = extreportPO.getExtReportGroupID();
        String extreportName = extreportPO.getExtReportName();
        Date updateTime = extreportPO.getUpdateTime();
        String description = extreportPO.getDescription();
        // The name check runs before choosing insert or update, so both creating and renaming are
        // rejected when another report of this creator in the same group already has the name.
        if (checkExtReportNameExist(extreportID, extreportName, groupID, userID)) {
            throw new ExtReportNameDuplicateException();
        }
        String sql = null;
        List<Object> params = new ArrayList<Object>();
        // A non-blank ID means the report already exists. Only name and description change, and
        // only on a row that matches the ID, the group and the creator together; if the group or
        // user differ, no row is updated.
        if (extreportID != null && !extreportID.trim().isEmpty()) {
            sql = "UPDATE T_QING_EXTRPT_INFO SET FNAME = ?, FDESCRIPTION = ? WHERE FID=? AND FGROUPID = ? AND FCREATORID = ?";
            params.add(extreportName);
            params.add(description);
            params.add(extreportID);
            params.add(groupID);
            params.add(userID);
        } else {
            // Otherwise a new row is inserted under an ID generated for this table. The PO's
            // update time fills both the create and modify dates, and the order value starts at 0.
            sql = "INSERT INTO T_QING_EXTRPT_INFO (FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE, FMODIFYDATE, FGROUPID, FTEMPLATETYPE, FORDERID) VALUES(?,?,?,?,?,?,?,?,?)";
            extreportID = dbExcuter.genStringId("T_QING_EXTRPT_INFO");
            params.add(extreportID);
            params.add(extreportName);
            params.add(description);
            params.add(userID);
            params.add(updateTime);
            params.add(updateTime);
            params.add(groupID);
            params.add(extreportPO.getTemplateType());
            params.add(0);
        }

        // Both branches share this single execute; the returned ID is the caller's own for updates
        // and the newly generated one for inserts.
        dbExcuter.execute(sql, params.toArray());
        return extreportID;
    }

    /**
     * Returns true when a row with this group, name and creator exists and is not the report being
     * saved; only the first matching row is looked at. A null ID means a new report, so any match
     * counts. Otherwise a match whose FID equals the ID is the report itself. Example: renaming
     * report A to its current name finds A's own row and returns false.
     */
    private boolean checkExtReportNameExist(final String extreportID, String extreportName, String groupID, String userID) throws AbstractQingIntegratedException,
            SQLException {
        String sql = "SELECT FID FROM T_QING_EXTRPT_INFO WHERE FGROUPID = ? AND FNAME = ? AND FCREATORID = ?";
        return dbExcuter.query(sql, new Object[] { groupID, extreportName, userID }, new ResultHandler<Boolean>() {

            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    if (extreportID == null) {
                        return Boolean.TRUE;
                    }

                    if (!rs.getString("FID").equals(extreportID)) {
                        return Boolean.TRUE;
                    }
                }
                return Boolean.FALSE;
            }
        });
    }

    @Override
    public ExtReportVO loadExtReportByID(String extreportId, String userID) throws AbstractQingIntegratedException, SQLException {
        // Reads one report owned by the given user, or returns null when no row matches. The VO
        // gets ID, name, description, group and template type. Its type is set to the ext-report
        // constant because this table holds only reports.
        String sql = "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE,"
                + "  FMODIFYDATE, FGROUPID, FTEMPLATETYPE FROM T_QING_EXTRPT_INFO "
                + "WHERE FID = ? AND FCREATORID = ? ORDER BY FCREATEDATE DESC";
        return dbExcuter.query(sql, new Object[] { extreportId, userID }, new ResultHandler<ExtReportVO>() {

            @Override
            public ExtReportVO handle(ResultSet rs) throws SQLException {
                ExtReportVO extreportVO = null;
                if (rs.next()) {
                    extreportVO = new ExtReportVO();
                    extreportVO.setExtReportID(rs.getString("FID"));
                    extreportVO.setExtReportName(rs.getString("FNAME"));
                    extreportVO.setDescription(rs.getString("FDESCRIPTION"));
                    extreportVO.setExtReportGroupID(rs.getString("FGROUPID"));
                    extreportVO.setTemplateType(rs.getString("FTEMPLATETYPE"));
                    extreportVO.setExtRptType(ExtRptTypeEnum.EXT_REPORT.getType());
                }
                return extreportVO;
            }
        });
    }

    @Override
    public ExtReportVO loadExtReportByID(String extreportId) throws AbstractQingIntegratedException, SQLException {
        // Unlike the overload above, no creator filter applies here. The VO additionally carries
        // the stored creator ID, and null is returned when the ID is not found.
        String sql = "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE,"
                + "  FMODIFYDATE, FGROUPID, FTEMPLATETYPE FROM T_QING_EXTRPT_INFO " + "WHERE FID = ?";
        return dbExcuter.query(sql, new Object[] { extreportId }, new ResultHandler<ExtReportVO>() {

            @Override
            public ExtReportVO handle(ResultSet rs) throws SQLException {
                ExtReportVO extreportVO = null;
                if (rs.next()) {
                    extreportVO = new ExtReportVO();
                    extreportVO.setExtReportID(rs.getString("FID"));
                    extreportVO.setExtReportName(rs.getString("FNAME"));
                    extreportVO.setDescription(rs.getString("FDESCRIPTION"));
                    extreportVO.setExtReportGroupID(rs.getString("FGROUPID"));
                    extreportVO.setTemplateType(rs.getString("FTEMPLATETYPE"));
                    extreportVO.setCreatorId(rs.getString("FCREATORID"));
                    extreportVO.setExtRptType(ExtRptTypeEnum.EXT_REPORT.getType());
                }
                return extreportVO;
            }
        });
    }

    @Override
    public void deleteExtReport(String extreportID, String userID) throws AbstractQingIntegratedException, SQLException {
        // A blank ID skips the delete entirely; otherwise only a row owned by userID is removed.
        if (StringUtils.isNotBlank(extreportID)) {
            String sql = "DELETE FROM T_QING_EXTRPT_INFO WHERE FID = ? AND FCREATORID = ?";
            dbExcuter.execute(sql, new Object[] { extreportID, userID });
        }
    }

    @Override
    public void moveExtReport(ExtReportPO extreportPO, String userID) throws AbstractQingIntegratedException, SQLException, ExtReportNameDuplicateException {
        String extreportID = extreportPO.getExtReportID();
        String extreportName = extreportPO.getExtReportName();
        String groupID = extreportPO.getExtReportGroupID();
        // The name check uses the target group taken from the PO. Moving therefore fails when that
        // group already holds a different report of this creator with the same name.
        if (checkExtReportNameExist(extreportID, extreportName, groupID, userID)) {
            throw new ExtReportNameDuplicateException();
        }

        // Only the group column changes; the name and all other fields stay as stored.
        String sql = "UPDATE T_QING_EXTRPT_INFO SET FGROUPID = ? WHERE FID = ? AND FCREATORID = ?";
        dbExcuter.execute(sql, new Object[] { groupID, extreportID, userID });
    }

    @Override
    public boolean existsExtReportInGroup(String extreportGroupID, String userID) throws AbstractQingIntegratedException, SQLException {
        // True as soon as one report of this creator exists in the group; rows are not counted.
        String sql = "SELECT 1 FROM T_QING_EXTRPT_INFO WHERE FGROUPID = ? AND FCREATORID = ?";
        return dbExcuter.query(sql, new Object[] { extreportGroupID, userID }, new ResultHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                return rs.next();
            }
        });
    }

    @Override
    public boolean checkReportNameRepeat(String extReportGroupID, String extReportName, String userID) throws AbstractQingIntegratedException, SQLException {
        // Unlike the private check used by save and move, no report ID is excluded here, so a
        // report's own row also counts as a repeat.
        String sql = "SELECT 1 FROM T_QING_EXTRPT_INFO WHERE FGROUPID = ? AND FNAME = ? AND FCREATORID = ?";
        return dbExcuter.query(sql, new Object[] { extReportGroupID, extReportName, userID }, new ResultHandler<Boolean>() {

            @Override
            public Boolean handle(ResultSet rs) throws SQLException {

                return rs.next();
            }
        });
    }

    @Override
    public ImExportExtReportVO loadExportExtReport(String extReportID, String userID) throws AbstractQingIntegratedException, SQLException {
        // The LEFT JOIN keeps the report even when its group row is missing; FGROUPID and the
        // group name both come from the group row and are then null. Returns null when the report
        // is not found for this creator.
        String sql = "SELECT T.FID FEXTREPORTID, T.FNAME FEXTREPORTNAME, T.FTEMPLATETYPE, T.FDESCRIPTION,  G.FID FGROUPID, G.FNAME FEXTREPORTGROUPNAME "
                + " FROM T_QING_EXTRPT_INFO T " + " LEFT JOIN T_QING_EXTRPT_GROUP G ON G.FID = T.FGROUPID" + " WHERE T.FID = ? AND T.FCREATORID = ?";
        return dbExcuter.query(sql, new Object[] { extReportID, userID }, new ResultHandler<ImExportExtReportVO>() {

            @Override
            public ImExportExtReportVO handle(ResultSet rs) throws SQLException {
                ImExportExtReportVO exportExtReportVO = null;
                if (rs.next()) {
                    exportExtReportVO = new ImExportExtReportVO();
                    exportExtReportVO.setExtreportID(rs.getString("FEXTREPORTID"));
                    exportExtReportVO.setExtreportName(rs.getString("FEXTREPORTNAME"));
                    exportExtReportVO.setTemplateType(rs.getString("FTEMPLATETYPE"));
                    exportExtReportVO.setDescription(rs.getString("FDESCRIPTION"));
                    exportExtReportVO.setExtreportGroupID(rs.getString("FGROUPID"));
                    exportExtReportVO.setExtreportGroupName(rs.getString("FEXTREPORTGROUPNAME"));
                }
                return exportExtReportVO;
            }
        });
    }

    @Override
    public ExtReportVO loadExtReportInfoByNameAndGroupID(String extreportName, String extreportGroupID, String userID) throws AbstractQingIntegratedException,
            SQLException {
        // Returns the first report of this creator with this name in the group, or null. Template
        // type and ext-report type are not selected or set here.
        String sql = "SELECT FID, FNAME, FDESCRIPTION, FCREATORID, FCREATEDATE,"
                + "  FMODIFYDATE, FGROUPID FROM T_QING_EXTRPT_INFO "
                + "WHERE FNAME = ? AND FGROUPID = ? AND FCREATORID = ?";
        return dbExcuter.query(sql, new Object[] { extreportName, extreportGroupID, userID }, new ResultHandler<ExtReportVO>() {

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
                }
                return vo;
            }
        });
    }

    private String getListParamStrInSQL(List<String> paramList) {
        // Builds one "?" per list element for an IN clause; three IDs give "?,?,?". A null or
        // empty list yields the literal null, so "IN (null)" matches no row.
        String sqlInParam = "null";
        if (paramList == null || paramList.isEmpty()) {
            return sqlInParam;
        }
        StringBuilder sqlInParamBuilder = new StringBuilder();
        sqlInParamBuilder.append("?");
        for (int i = 1; i < paramList.size(); ++i) {
            sqlInParamBuilder.append(",?");
        }
        sqlInParam = sqlInParamBuilder.toString();
        return sqlInParam;
    }

    @Override
    public List<String> loadExtReportRefIDS(final String extReportID, String userID) throws AbstractQingIntegratedException, SQLException {
        // Collects the FREFTOID targets of all references recorded from this report for the user,
        // in the order the database returns them; an empty list when none exist.
        String sql = "SELECT R.FREFTOID FROM T_QING_EXTRPT_REF R WHERE R.FREFFROMID = ? AND FUSERID = ?";
        return dbExcuter.query(sql, new Object[] { extReportID, userID }, new ResultHandler<List<String>>() {

            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> idList = new ArrayList<String>(10);
                while (rs.next()) {
                    // JDBC matches column labels case-insensitively, so this mixed-case label
                    // reads the selected FREFTOID column.
                    idList.add(rs.getString("FRefToID"));
                }
                return idList;
            }

        });
    }

    @Override
    public String saveExtReportRef(ExtReportRefPO extReportRefPO) throws AbstractQingIntegratedException, SQLException {
        String id = extReportRefPO.getId();
        String refFromID = extReportRefPO.getRefFromID();
        String refFromType = extReportRefPO.getRefFromType();
        String refToID = extReportRefPO.getRefToID();
        String refToFullPath = extReportRefPO.getRefToFullPath();
        String refToType = extReportRefPO.getRefToType();

        String sql = null;
        List<Object> params = new ArrayList<Object>();
        // Always an insert: any ID already on the PO is replaced by a newly generated one, and
        // that new ID is returned.
        sql = "INSERT INTO T_QING_EXTRPT_REF (FID, FREFFROMID, FREFFROMTYPE, FREFTOID, FREFTOFULLPATH, FREFTOTYPE, FUSERID) VALUES(?,?,?,?,?,?,?)";
        id = dbExcuter.genStringId("T_QING_EXTRPT_REF");
        params.add(id);
        params.add(refFromID);
        params.add(refFromType);
        // A null target ID or full path is stored as a single space character instead of null.
        params.add(refToID == null ? ' ' : refToID);
        params.add(refToFullPath == null ? ' ' : refToFullPath);
        params.add(refToType);
        params.add(extReportRefPO.getUserID());

        dbExcuter.execute(sql, params.toArray());
        return id;
    }

    @Override
    public void deleteExtReportRefByID(String refID) throws AbstractQingIntegratedException, SQLException {
        // Blank IDs are ignored, and this delete is not restricted to any user.
        if (StringUtils.isNotBlank(refID)) {
            String sql = "DELETE FROM T_QING_EXTRPT_REF WHERE FID = ?";
            dbExcuter.execute(sql, new Object[] { refID });
        }
    }

    @Override
    public void deleteExtReportRefByRefFromID(String refFromID, String userID) throws AbstractQingIntegratedException, SQLException {
        // Removes every reference row recorded from this report for the user; a blank report ID
        // does nothing.
        if (StringUtils.isNotBlank(refFromID)) {
            String sql = "DELETE FROM T_QING_EXTRPT_REF WHERE FREFFROMID = ? AND FUSERID = ?";
            dbExcuter.execute(sql, new Object[] { refFromID, userID });
        }
    }

    @Override
    public void updateExtReportForOrder(ExtReportPO extReportPO, boolean isDataSetType) throws AbstractQingIntegratedException, SQLException {
        // Parameter order matches the WHERE shape shared by both statements: order value, then ID,
        // then creator. The creator comes from the PO rather than from a separate user argument.
        List<Object> params = new ArrayList<Object>(3);
        params.add(extReportPO.getOrderID());
        params.add(extReportPO.getExtReportID());
        params.add(extReportPO.getCreatorID());
        // The flag selects the table, because datasets and reports keep their order values in
        // separate tables, the same two tables merged by listExtReports.
        if (isDataSetType) {
            dbExcuter.execute("UPDATE T_QING_DATASET_INFO SET FOrderID = ? " + " WHERE FID= ? AND FCreatorID=?", params.toArray());
        } else {
            dbExcuter.execute("UPDATE T_QING_EXTRPT_INFO SET FOrderID = ? " + " WHERE FID= ? AND FCreatorID=?", params.toArray());
        }
    }

    @Override
    public List<String> loadDsbRefExtRptFidListByUserAndFullPath(final String pathModelJson, String userID) throws AbstractQingIntegratedException, SQLException {

        // Finds dashboard reference rows that point at a report by full path. Only the qingreport
        // reference type counts, and only dashboards whose theme belongs to the user. The result
        // holds the reference row IDs, not report IDs.
        String sql = " SELECT REF.FID FROM T_QING_DSB_REF REF " + " JOIN T_QING_THEME THEME ON THEME.FID = REF.FDSBID "
                + " WHERE REF.FFULLPATH = ? AND REF.FREFTYPE = ? " + " AND THEME.FUSERID = ?";
        return dbExcuter.query(sql, new Object[] { pathModelJson, RefTypeEnum.qingreport.toPersistance(), userID }, new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> idList = new ArrayList<String>(10);
                while (rs.next()) {
                    idList.add(rs.getString("FID"));
                }
                return idList;
            }
        });

    }

    @Override
    public void updateRefToInfoFullPathToID(String extReportID, List<String> dsbRefFidList) throws AbstractQingIntegratedException, SQLException {

        // Converts the listed dashboard references from path form to ID form: FREFTOID becomes the
        // report ID and FFULLPATH a single space. The two SET values come first, then one value
        // per reference ID. An empty list yields IN (null), so nothing is updated.
        String sqlInDsbRefID = getListParamStrInSQL(dsbRefFidList);
        ArrayList<Object> queryValue = new ArrayList<Object>(10);
        queryValue.add(extReportID);
        queryValue.add(" ");
        queryValue.addAll(dsbRefFidList);
        String sql = "UPDATE T_QING_DSB_REF SET FREFTOID = ?, FFULLPATH = ? WHERE FID IN (" + sqlInDsbRefID + ")";
        dbExcuter.execute(sql, queryValue.toArray());
    }

    @Override
    public List<String> loadDsbRefExtRptFidListByUserAndID(String refToID, String userID) throws AbstractQingIntegratedException, SQLException {
        // Same join and type filter as the full-path lookup, but matches references that already
        // store the report ID in FREFTOID.
        String sql = " SELECT REF.FID FROM T_QING_DSB_REF REF " + " JOIN T_QING_THEME THEME ON THEME.FID = REF.FDSBID "
                + " WHERE REF.FREFTOID = ? AND REF.FREFTYPE = ? " + " AND THEME.FUSERID = ?";
        return dbExcuter.query(sql, new Object[] { refToID, RefTypeEnum.qingreport.toPersistance(), userID }, new ResultHandler<List<String>>() {
            @Override
            public List<String> handle(ResultSet rs) throws SQLException {
                List<String> idList = new ArrayList<String>(10);
                while (rs.next()) {
                    idList.add(rs.getString("FID"));
                }
                return idList;
            }
        });
    }

    @Override
    public void updateRefToInfoIDToFullPath(String pathModelJson, List<String> dsbRefFidList)
            throws AbstractQingIntegratedException, SQLException {
        // Reverse of the path-to-ID conversion: FREFTOID is set to a space and FFULLPATH to the
        // path JSON. The listed references return to path form, and an empty list again updates
        // nothing.
        String sqlInDsbRefID = getListParamStrInSQL(dsbRefFidList);
        ArrayList<Object> queryValue = new ArrayList<Object>(10);
        queryValue.add(" ");
        queryValue.add(pathModelJson);
        queryValue.addAll(dsbRefFidList);
        String sql = "UPDATE T_QING_DSB_REF SET FREFTOID = ?, FFULLPATH = ? WHERE FID IN (" + sqlInDsbRefID + ")";
        dbExcuter.execute(sql, queryValue.toArray());
    }
}
