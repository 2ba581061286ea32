/*
 * Manages SQL macros. A definition joins the common MacroManageDao record with one
 * T_QING_MACRO_SQL row. Saving also keeps a reference from the macro to its database connection
 * through DBConnectionDomain. Running a macro always goes through execute, which picks either the
 * local dbExcuter or a JDBC adapter for the stored connection and hands the ResultSet to a
 * handler. getMacroExecuteResult shapes that result by column and getPreviewData by row, and save
 * can run the SQL first so that a failing definition is never stored.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.domain.source.db.AbstractDBSourceJDBCAdapter;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.dbmanage.dao.DBConnectionDao;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.exception.DBManageException;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.macro.dao.MacroManageDao;
import com.dornemex.bos.qing.macro.exception.MacroDBUnsetException;
import com.dornemex.bos.qing.macro.exception.MacroNotFoundException;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroValue;
import com.dornemex.bos.qing.macro.model.vo.PreviewData;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL 宏：定义存于 T_QING_MACRO_SQL，取值是执行其 SQL 的结果。未指定数据库连接时在轻分析库上执行，
 * 否则经该连接的 JDBC 适配器执行，并登记对该连接的引用
 */
public class SQLMacroDomain extends AbstractMacroDomain {

    public SQLMacroDomain(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext) {
        super(dbExcuter, tx, qingContext);
    }

    @Override
    public Macro loadMacro(String fId) throws AbstractQingIntegratedException, QingMacroException {
        try {
            // A null from the DAO stays null here; loadExistingMacro is the variant that throws
            // MacroNotFoundException.
            return loadSQLMacro(new MacroManageDao(dbExcuter).loadMacro(fId));
        } catch (SQLException e) {
            throw new QingMacroException(e);
        }
    }

    @Override
    public List<? extends Macro> loadAllMacros() throws AbstractQingIntegratedException, QingMacroException {
        try {
            List<SQLMacro> macros = new ArrayList<SQLMacro>();
            // Each macro triggers its own T_QING_MACRO_SQL query and reference lookup after the
            // list query.
            for (Macro macro : new MacroManageDao(dbExcuter).loadMacrosByType(MacroType.SQL)) {
                macros.add(loadSQLMacro(macro));
            }
            return macros;
        } catch (SQLException e) {
            throw new QingMacroException(e);
        }
    }

    private SQLMacro loadSQLMacro(Macro macro) throws AbstractQingIntegratedException, SQLException {
        if (macro == null) {
            return null;
        }
        final SQLMacro sqlMacro = new SQLMacro(macro);
        dbExcuter.query("SELECT FDBCONNID, FSQL FROM T_QING_MACRO_SQL WHERE FMACROID=?", new Object[] { macro.getFid() },
                new ResultHandler<Object>() {
                    public Object handle(ResultSet rs) throws SQLException {
                        // Only the first matching row is used; without one, sql and dbConnectionId
                        // stay null.
                        if (rs.next()) {
                            sqlMacro.setDbConnectionId(rs.getString("FDBCONNID"));
                            sqlMacro.setSql(rs.getString("FSQL"));
                        }
                        return null;
                    }
                });
        sqlMacro.setReference(loadMacroReference(macro.getFid()));
        return sqlMacro;
    }

    /**
     * checkExecutable 时先执行一次 SQL，执行不了则不保存
     */
    @Override
    protected void save(Macro macro, boolean checkExecutable) throws AbstractQingIntegratedException, SQLException,
            QingMacroException {
        // The cast needs an SQLMacro, or a ClassCastException is thrown before anything is
        // written.
        SQLMacro sqlMacro = (SQLMacro) macro;
        if (checkExecutable) {
            // The preview result is thrown away and only its exception matters. That exception
            // escapes before the INSERT, so nothing is stored for SQL that cannot run.
            getPreviewData(sqlMacro);
        }
        dbExcuter.execute("INSERT INTO T_QING_MACRO_SQL (FMACROID, FDBCONNID, FSQL) VALUES (?,?,?)",
                new Object[] { sqlMacro.getFid(), sqlMacro.getDbConnectionId(), sqlMacro.getSql() });
        // Runs after the INSERT so the reference matches the connection id just stored.
        saveDBRef(sqlMacro);
    }

    @Override
    protected void update(Macro macro, Macro oldMacro) throws AbstractQingIntegratedException, SQLException,
            QingMacroException {
        // Deletes only the definition row instead of calling delete(fId), which would also drop
        // the connection reference. save then rewrites or removes that reference through
        // saveDBRef. Passing false means an update does not re-run the SQL.
        dbExcuter.execute("DELETE FROM T_QING_MACRO_SQL WHERE FMACROID=?", new Object[] { macro.getFid() });
        save(macro, false);
    }

    @Override
    protected void delete(String fId) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        dbExcuter.execute("DELETE FROM T_QING_MACRO_SQL WHERE FMACROID=?", new Object[] { fId });
        // Removes the reference this macro holds on a connection, identified by the macro id and
        // RefFromType.Macro.
        getDBConnectionDomain().deleteDBConnRefWithoutTx(fId, RefFromType.Macro);
    }

    @Override
    protected void delete(List<String> fIds) throws AbstractQingIntegratedException, SQLException,
            QingMacroException {
        for (String fId : fIds) {
            delete(fId);
        }
    }

    private DBConnectionDomain getDBConnectionDomain() {
        // Builds a new domain on each call, sharing this domain's executor, transaction manager
        // and context.
        return new DBConnectionDomain(dbExcuter, tx, qingContext);
    }

    private void saveDBRef(SQLMacro macro) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        DBConnectionPO dbConnectionPO = null;
        if (StringUtils.isNotBlank(macro.getDbConnectionId())) {
            dbConnectionPO = new DBConnectionDao(dbExcuter).loadDBConnection(macro.getDbConnectionId());
        }
        // Reached for a blank id or for an id with no stored connection. In both cases any older
        // reference from this macro is removed, so the macro does not stay linked to a connection
        // it no longer names.
        if (dbConnectionPO == null) {
            getDBConnectionDomain().deleteDBConnRefWithoutTx(macro.getFid(), RefFromType.Macro);
            return;
        }
        try {
            // DBManageException is caught and wrapped, so callers see this failure as a
            // QingMacroException.
            getDBConnectionDomain().saveConnAndUpdateRef(dbConnectionPO.toDBConnection(), macro.getFid(),
                    RefFromType.Macro);
        } catch (DBManageException e) {
            throw new QingMacroException(e);
        }
    }

    @Override
    public MacroValue getMacroExecuteResult(String fId) throws QingMacroException {
        // Unlike getPreviewDataByID, an unknown id throws MacroNotFoundException here instead of
        // returning null.
        SQLMacro macro = loadExistingMacro(fId);
        return execute(macro, new MacroResultHandler<MacroValue>() {
            public MacroValue handle(ResultSet rs) throws SQLException {
                ResultSetMetaData metaData = rs.getMetaData();
                MacroValue macroValue = new MacroValue();
                // JDBC columns are numbered from 1, so column i maps to list index i - 1. One
                // empty value list is created per column before any row is read.
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    macroValue.getColumnNames().add(metaData.getColumnLabel(i));
                    macroValue.getColumnValues().add(new ArrayList<Object>());
                }
                // Example: columns A and B with three rows give columnNames [A, B] and two value
                // lists of three entries each, in row order. With no rows the names are still
                // filled and the lists stay empty.
                while (rs.next()) {
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        macroValue.getColumnValues().get(i - 1).add(rs.getObject(i));
                    }
                }
                return macroValue;
            }
        });
    }

    @Override
    public PreviewData getPreviewData(Macro macro) throws QingMacroException {
        // Runs the definition it is given rather than a stored one, so an unsaved macro can be
        // previewed; this is how save checks executability.
        return execute((SQLMacro) macro, new MacroResultHandler<PreviewData>() {
            public PreviewData handle(ResultSet rs) throws SQLException {
                ResultSetMetaData metaData = rs.getMetaData();
                PreviewData previewData = new PreviewData();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    previewData.getFields().add(metaData.getColumnLabel(i));
                }
                while (rs.next()) {
                    PreviewData.Row row = new PreviewData.Row();
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        PreviewData.Column column = new PreviewData.Column();
                        column.setValue(rs.getObject(i));
                        row.getColumns().add(column);
                    }
                    previewData.getRows().add(row);
                }
                // Because the loop above reads every row, totalRowCount equals the number of rows
                // fetched; no rows gives 0.
                previewData.setTotalRowCount(previewData.getRows().size());
                return previewData;
            }
        });
    }

    @Override
    public PreviewData getPreviewDataByID(String fId) throws QingMacroException, AbstractQingIntegratedException {
        Macro macro = loadMacro(fId);
        // A missing macro yields null here rather than an exception.
        return macro == null ? null : getPreviewData(macro);
    }

    private SQLMacro loadExistingMacro(String fId) throws QingMacroException {
        SQLMacro macro;
        try {
            // The broad catch wraps SQL and integration failures alike. The not-found check sits
            // outside the try, so MacroNotFoundException keeps its own type and code.
            macro = loadSQLMacro(new MacroManageDao(dbExcuter).loadMacro(fId));
        } catch (Exception e) {
            throw new QingMacroException(e);
        }
        if (macro == null) {
            throw new MacroNotFoundException();
        }
        return macro;
    }

    private <T> T execute(SQLMacro macro, MacroResultHandler<T> handler) throws QingMacroException {
        try {
            if (StringUtils.isBlank(macro.getDbConnectionId())) {
                // Runs the SQL through dbExcuter with an empty parameter array.
                return dbExcuter.query(macro.getSql(), new Object[0], handler);
            }
            // A null at any step ends in MacroDBUnsetException: no stored connection, no source on
            // it, or no DBSource built from that source.
            DBConnectionPO dbConnectionPO = new DBConnectionDao(dbExcuter).loadDBConnection(macro.getDbConnectionId());
            AbstractSource source = dbConnectionPO == null ? null : dbConnectionPO.toDBConnection().getDbSource();
            DBSource dbSource = source == null ? null : AbstractDBSourceJDBCAdapter.createDBSourceBySource(source);
            if (dbSource == null) {
                throw new MacroDBUnsetException();
            }
            AbstractDBSourceJDBCAdapter adapter = AbstractDBSourceJDBCAdapter.newInstance(dbSource);
            // The factory is built from the original AbstractSource, while query receives the
            // DBSource derived from it.
            adapter.setConnectionFactory(AbstractDBSourceJDBCAdapter.createConnFactoryBySource(source));
            return adapter.query(qingContext, dbSource, macro.getSql(), DBSource.UserSQL.SQLType.SQL, handler);
        } catch (QingMacroException e) {
            throw e;
        } catch (Exception e) {
            throw new QingMacroException(e);
        }
    }

    /**
     * Combines both handler interfaces so one anonymous handler can be passed to either
     * dbExcuter.query or the adapter's query, whichever path execute takes.
     */
    private interface MacroResultHandler<T> extends ResultHandler<T>, AbstractDBSourceJDBCAdapter.QueryResultHandler<T> {
    }
}
