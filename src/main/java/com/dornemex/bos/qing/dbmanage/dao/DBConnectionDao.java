/*
 * Reads and writes saved database connections and the references that point to them. It takes
 * statement text from SQLConstant and hands it, with positional arguments, to the injected
 * executor. Queries map each result row by column name through one of two handlers. The single-row
 * loads keep the first mapped row and return null when nothing matches. Writes convert Date values
 * to Timestamp, so each argument array must follow the placeholder order of its statement.
 */
package com.dornemex.bos.qing.dbmanage.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfo;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据库连接及其引用的持久化，语句见 SQLConstant；结果列按列名读取
 */
public class DBConnectionDao {

    /**
     * Passed to genStringId when a connection needs a new id; the reference table constant below
     * plays the same role for references.
     */
    private static final String TABLE_DBINFO = "T_QING_DBINFO";

    private static final String TABLE_DBINFO_REF = "T_QING_DBINFO_REF";

    private IDBExcuter dbExcuter;

    public DBConnectionDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    /**
     * 语句只按 hashCode 匹配共享的连接
     */
    public DBConnectionPO loadDBConnectionByHashCode(String hashCode, String userId)
            throws AbstractQingIntegratedException, SQLException {
        return first(dbExcuter.query(SQLConstant.LOAD_DBCONNECTION_BYHASHCODE, new Object[] { hashCode },
                new DBConnectionHandler()));
    }

    public DBConnectionPO loadDBConnectionByName(String name) throws AbstractQingIntegratedException, SQLException {
        return first(dbExcuter.query(SQLConstant.LOAD_DBCONNECTION_BYNAME, new Object[] { name },
                new DBConnectionHandler()));
    }

    public DBConnectionPO loadDBConnection(String id) throws AbstractQingIntegratedException, SQLException {
        return first(dbExcuter.query(SQLConstant.LOAD_DBCONNECTION, new Object[] { id }, new DBConnectionHandler()));
    }

    public List<DBConnectionPO> loadDBConnections() throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SQLConstant.LOAD_DBSOURCE_DBCONNECTIONS, new Object[0], new DBConnectionHandler());
    }

    public List<DBConnectionPO> loadDBConnWithoutDBCenter() throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SQLConstant.LOAD_DBSOURCE_DBCONNECTIONS_WITHOUT_DBCENTER, new Object[0],
                new DBConnectionHandler());
    }

    /**
     * 使用 PO 中已有的 id，没有时生成新 id；返回保存的 id
     */
    public String saveDBConnection(DBConnectionPO po) throws AbstractQingIntegratedException, SQLException {
        // A blank id on the PO means a new row, so the executor generates one for this table;
        // otherwise the caller's id is kept. Either way the id is returned, so callers learn the
        // stored key.
        String id = po.getId();
        if (StringUtils.isBlank(id)) {
            id = dbExcuter.genStringId(TABLE_DBINFO);
        }
        // Ten positional values are bound. Shared becomes the text "1" or "0", and missing create
        // or modify times go in as null.
        dbExcuter.execute(SQLConstant.SAVE_DBCONNECTION, new Object[] { id, po.getName(), po.getCreatorId(),
                po.getContent(), po.getDbSourceType(), toTimestamp(po.getCreateTime()), po.getModifierId(),
                toTimestamp(po.getModifyTime()), po.getDBHashCode(), po.isShared() ? "1" : "0" });
        return id;
    }

    public void updateDBConnection(DBConnectionPO po) throws AbstractQingIntegratedException, SQLException {
        // Only name, modifier, content, modify time and hash change. The id is bound last as the
        // row key, and creator, create time and shared stay as stored.
        dbExcuter.execute(SQLConstant.UPDATE_DBCONNECTION, new Object[] { po.getName(), po.getModifierId(),
                po.getContent(), toTimestamp(po.getModifyTime()), po.getDBHashCode(), po.getId() });
    }

    public void deleteDBConnection(String id) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute(SQLConstant.DELETE_DBCONNECTION, new Object[] { id });
    }

    public void deleteDBConnections(List<String> ids) throws AbstractQingIntegratedException, SQLException {
        // Runs one delete per id, in list order. If one throws, the loop stops and the ids after
        // it are not processed.
        for (String id : ids) {
            deleteDBConnection(id);
        }
    }

    public String saveDBInfoRef(String fromId, String toId, String hashCode, String userId, RefFromType fromType)
            throws AbstractQingIntegratedException, SQLException {
        // Each reference gets a fresh id, and its creation time is the current clock rather than a
        // value from the caller.
        String id = dbExcuter.genStringId(TABLE_DBINFO_REF);
        // The source kind is stored by enum name, which DBRefInfoHandler turns back into a
        // constant with valueOf.
        dbExcuter.execute(SQLConstant.SAVE_REFERENCE, new Object[] { id, fromId, toId, hashCode, fromType.name(),
                userId, new Timestamp(System.currentTimeMillis()) });
        return id;
    }

    public void deleteDBRefInfo(String fromId, RefFromType fromType) throws AbstractQingIntegratedException,
            SQLException {
        dbExcuter.execute(SQLConstant.DELETE_REFERENCE_BY_FROMID, new Object[] { fromId, fromType.name() });
    }

    public List<DBRefInfo> loadDBRefInfo(String toId) throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SQLConstant.LOAD_REFERENCE_BY_TOID, new Object[] { toId }, new DBRefInfoHandler());
    }

    public List<DBRefInfo> loadDBRefInfoByFromId(String fromId, RefFromType fromType)
            throws AbstractQingIntegratedException, SQLException {
        return dbExcuter.query(SQLConstant.LOAD_REFERENCE_BY_FROMID, new Object[] { fromId, fromType.name() },
                new DBRefInfoHandler());
    }

    public List<DBRefInfo> loadDBRefInfoByHashCode(String hashCode) throws AbstractQingIntegratedException,
            SQLException {
        return dbExcuter.query(SQLConstant.LOAD_REFERENCE_BY_HASHCODE, new Object[] { hashCode },
                new DBRefInfoHandler());
    }

    public void updateRefHashCodeByToId(String toId, String hashCode) throws AbstractQingIntegratedException,
            SQLException {
        // Arguments are bound as hash code, then target id, the reverse of the parameter order, so
        // they must match the statement's placeholders.
        dbExcuter.execute(SQLConstant.UPDATE_REFERENCE_HASHCODE_BY_FTOID, new Object[] { hashCode, toId });
    }

    public void updateRefToIdByHashCode(String toId, String hashCode) throws AbstractQingIntegratedException,
            SQLException {
        // Here the target id is bound first and the hash second, the same order as the parameters.
        dbExcuter.execute(SQLConstant.UPDATE_REFERENCE_FTOID_BY_HASHCODE, new Object[] { toId, hashCode });
    }

    private static <T> T first(List<T> list) {
        // An empty list gives null; when several rows match, all but the first are dropped.
        return list.isEmpty() ? null : list.get(0);
    }

    private static Timestamp toTimestamp(Date date) {
        // Null stays null; otherwise the millisecond value is kept exactly.
        return date == null ? null : new Timestamp(date.getTime());
    }

    private static class DBConnectionHandler implements ResultHandler<List<DBConnectionPO>> {
        /**
         * Only these eight columns are mapped, so loaded objects keep dbHashCode null and shared
         * false. getInt turns a SQL NULL in FDBSOURCETYPE into 0, which equals DB_SOURCE.
         */
        public List<DBConnectionPO> handle(ResultSet rs) throws SQLException {
            List<DBConnectionPO> list = new ArrayList<DBConnectionPO>();
            while (rs.next()) {
                DBConnectionPO po = new DBConnectionPO();
                po.setId(rs.getString("FID"));
                po.setName(rs.getString("FNAME"));
                po.setContent(rs.getString("FCONTENT"));
                po.setDbSourceType(rs.getInt("FDBSOURCETYPE"));
                po.setCreatorId(rs.getString("FCREATORID"));
                po.setCreateTime(rs.getTimestamp("FCREATETIME"));
                po.setModifierId(rs.getString("FMODIFIERID"));
                po.setModifyTime(rs.getTimestamp("FMODIFYTIME"));
                list.add(po);
            }
            return list;
        }
    }

    private static class DBRefInfoHandler implements ResultHandler<List<DBRefInfo>> {
        public List<DBRefInfo> handle(ResultSet rs) throws SQLException {
            List<DBRefInfo> list = new ArrayList<DBRefInfo>();
            while (rs.next()) {
                DBRefInfo info = new DBRefInfo();
                info.setId(rs.getString("FID"));
                info.setFromId(rs.getString("FFROMID"));
                info.setToId(rs.getString("FTOID"));
                info.setHashCode(rs.getString("FHASHCODE"));
                // A stored name that is not a RefFromType constant makes valueOf throw
                // IllegalArgumentException, and a null column throws NullPointerException. Either
                // one aborts the whole load.
                info.setFromType(RefFromType.valueOf(rs.getString("FFROMTYPE")));
                info.setCreatorId(rs.getString("FCREATORID"));
                info.setCreateTime(rs.getTimestamp("FCREATETIME"));
                list.add(info);
            }
            return list;
        }
    }
}
