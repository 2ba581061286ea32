/*
 * Reads and writes macro rows with parameterized SQL through an IDBExcuter, mapping each row to a
 * Macro through MacroHandler. It also reads reference rows into MacroReference objects. Single-row
 * loads return the first mapped row or null. No method here opens a transaction, so atomicity
 * across calls, such as saving a macro and then repointing its references, rests with the caller.
 */
package com.dornemex.bos.qing.macro.dao;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.po.MacroReference;
import com.dornemex.bos.qing.macro.model.vo.Macro;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * 宏主表 T_QING_MACRO 及宏引用表 T_QING_MACRO_REF 的读写
 */
public class MacroManageDao {

    private static final String TABLE_MACRO = "T_QING_MACRO";

    /**
     * Shared column list, so every load maps the same ten columns that MacroHandler reads by name.
     */
    private static final String SELECT_MACRO = "SELECT FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME FROM T_QING_MACRO";

    private IDBExcuter dbExcuter;

    public MacroManageDao(IDBExcuter dbExcuter) {
        this.dbExcuter = dbExcuter;
    }

    public Macro loadMacro(String fId) throws AbstractQingIntegratedException, SQLException {
        // The same first-or-null rule holds for the uid and name loads below. With several
        // matches, the returned row depends on database order, because these queries have no ORDER
        // BY.
        return first(dbExcuter.query(SELECT_MACRO + " WHERE FID=?", new Object[] { fId }, new MacroHandler()));
    }

    public Macro loadMacroByUid(String uid) throws AbstractQingIntegratedException, SQLException {
        return first(dbExcuter.query(SELECT_MACRO + " WHERE FUID=?", new Object[] { uid }, new MacroHandler()));
    }

    public Macro loadMacroByName(String name) throws AbstractQingIntegratedException, SQLException {
        return first(dbExcuter.query(SELECT_MACRO + " WHERE FNAME=?", new Object[] { name }, new MacroHandler()));
    }

    public List<Macro> loadMacrosByType(MacroType type) throws AbstractQingIntegratedException, SQLException {
        // The type is compared by enum name, as saveMacro stores it; results come oldest first by
        // FCREATETIME, and no match gives an empty list.
        return dbExcuter.query(SELECT_MACRO + " WHERE FTYPE=? ORDER BY FCREATETIME", new Object[] { type.name() },
                new MacroHandler());
    }

    public String saveMacro(String userId, Macro macro) throws AbstractQingIntegratedException, SQLException {
        // The id comes from genStringId before the insert, so the caller learns it from the return
        // value, not from the Macro.
        String id = dbExcuter.genStringId(TABLE_MACRO);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Creator and modifier are both set to userId with one shared timestamp, and multiValued
        // is stored as 1 or 0, which MacroHandler reads back.
        dbExcuter.execute("INSERT INTO T_QING_MACRO (FID, FUID, FNAME, FDESC, FTYPE, FMULTIVALUED, FCREATORID, FCREATETIME, FMODIFIERID, FMODIFYTIME) VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[] { id, macro.getUid(), macro.getName(), macro.getDesc(), macro.getType().name(),
                        macro.isMultiValued() ? "1" : "0", userId, now, userId, now });
        return id;
    }

    public void updateMacro(Macro macro, String userId) throws AbstractQingIntegratedException, SQLException {
        // Rows are matched by getFid; FTYPE, the creator and the creation time are left unchanged,
        // and only the modify time is refreshed.
        dbExcuter.execute("UPDATE T_QING_MACRO SET FUID=?, FNAME=?, FDESC=?, FMULTIVALUED=?, FMODIFIERID=?, FMODIFYTIME=? WHERE FID=?",
                new Object[] { macro.getUid(), macro.getName(), macro.getDesc(), macro.isMultiValued() ? "1" : "0",
                        userId, new Timestamp(System.currentTimeMillis()), macro.getFid() });
    }

    /**
     * 宏保存前以 uid 记下的引用，改指向保存后的 id
     */
    public void updateRefToIdByToPath(String uid, String macroId) throws AbstractQingIntegratedException,
            SQLException {
        // Every reference row whose FTOPATH equals the uid is repointed, whether there are zero
        // such rows or many.
        dbExcuter.execute("UPDATE T_QING_MACRO_REF SET FTOID=? WHERE FTOPATH=?", new Object[] { macroId, uid });
    }

    public void deleteMacro(String fId) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_MACRO WHERE FID=?", new Object[] { fId });
    }

    public void deleteMacro(List<String> fIds) throws AbstractQingIntegratedException, SQLException {
        // Runs one DELETE per id in list order; an exception stops the loop, and whether earlier
        // deletions remain depends on the caller's transaction.
        for (String fId : fIds) {
            deleteMacro(fId);
        }
    }

    public void deleteMacroByUid(String uid) throws AbstractQingIntegratedException, SQLException {
        dbExcuter.execute("DELETE FROM T_QING_MACRO WHERE FUID=?", new Object[] { uid });
    }

    public List<MacroReference> loadMacroReferenceByRefToId(String macroId) throws AbstractQingIntegratedException,
            SQLException {
        return dbExcuter.query("SELECT FFROMID, FTOID, FREFTIME FROM T_QING_MACRO_REF WHERE FTOID=?",
                new Object[] { macroId }, new ResultHandler<List<MacroReference>>() {
                    public List<MacroReference> handle(ResultSet rs) throws SQLException {
                        List<MacroReference> list = new ArrayList<MacroReference>();
                        while (rs.next()) {
                            MacroReference ref = new MacroReference();
                            ref.setFromId(rs.getString("FFROMID"));
                            ref.setToId(rs.getString("FTOID"));
                            // FREFTIME is read as an int, so a SQL NULL yields 0.
                            ref.setRefTime(rs.getInt("FREFTIME"));
                            list.add(ref);
                        }
                        return list;
                    }
                });
    }

    private static <T> T first(List<T> list) {
        // Returns null when there are no rows; any extra rows are ignored.
        return list.isEmpty() ? null : list.get(0);
    }

    private static class MacroHandler implements ResultHandler<List<Macro>> {
        public List<Macro> handle(ResultSet rs) throws SQLException {
            List<Macro> list = new ArrayList<Macro>();
            while (rs.next()) {
                Macro macro = new Macro();
                macro.setFid(rs.getString("FID"));
                macro.setUid(rs.getString("FUID"));
                macro.setName(rs.getString("FNAME"));
                macro.setDesc(rs.getString("FDESC"));
                // valueOf throws IllegalArgumentException when FTYPE holds a name that MacroType
                // does not define.
                macro.setType(MacroType.valueOf(rs.getString("FTYPE")));
                // Only the string 1 means true; 0, null or anything else reads as false.
                macro.setMultiValued("1".equals(rs.getString("FMULTIVALUED")));
                macro.setCreatorId(rs.getString("FCREATORID"));
                // Both timestamp columns must be non-null here, and saveMacro always fills them;
                // the long value is in epoch milliseconds.
                macro.setCreateTime(rs.getTimestamp("FCREATETIME").getTime());
                macro.setModifierId(rs.getString("FMODIFIERID"));
                macro.setModifyTime(rs.getTimestamp("FMODIFYTIME").getTime());
                list.add(macro);
            }
            return list;
        }
    }
}
