/*
 * Loads and stores formula macros. The common macro record comes from MacroManageDao, and the
 * formula text lives in one T_QING_MACRO_FORMULA row per macro, keyed by FMACROID. Loading copies
 * each common Macro into a FormulaMacro and then fills in the formula and the reference. The
 * protected save, update and delete overrides touch only the formula table. Execution and preview
 * are not done on the server, so those three methods return null.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.macro.dao.MacroManageDao;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.FormulaMacro;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroValue;
import com.dornemex.bos.qing.macro.model.vo.PreviewData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 公式宏：服务端只保存公式（T_QING_MACRO_FORMULA），取值由报表端计算，因此没有执行结果和预览
 */
public class FormulaMacroDomain extends AbstractMacroDomain {

    public FormulaMacroDomain(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext) {
        super(dbExcuter, tx, qingContext);
    }

    @Override
    public Macro loadMacro(String fId) throws AbstractQingIntegratedException, QingMacroException {
        try {
            // If the DAO yields null for this fid, loadFormulaMacro passes the null back, so the
            // caller gets null rather than an exception.
            return loadFormulaMacro(new MacroManageDao(dbExcuter).loadMacro(fId));
        } catch (SQLException e) {
            // Only SQLException is wrapped here; AbstractQingIntegratedException propagates
            // unchanged.
            throw new QingMacroException(e);
        }
    }

    @Override
    public List<? extends Macro> loadAllMacros() throws AbstractQingIntegratedException, QingMacroException {
        try {
            List<FormulaMacro> macros = new ArrayList<FormulaMacro>();
            // Each macro in the list costs its own formula query plus a reference lookup, on top
            // of the one list query.
            for (Macro macro : new MacroManageDao(dbExcuter).loadMacrosByType(MacroType.FORMULA)) {
                macros.add(loadFormulaMacro(macro));
            }
            return macros;
        } catch (SQLException e) {
            throw new QingMacroException(e);
        }
    }

    private FormulaMacro loadFormulaMacro(Macro macro) throws AbstractQingIntegratedException, SQLException {
        if (macro == null) {
            return null;
        }
        // The copy constructor carries over every common field; formula stays null until the query
        // below finds a row.
        final FormulaMacro formulaMacro = new FormulaMacro(macro);
        dbExcuter.query("SELECT FFORMULA FROM T_QING_MACRO_FORMULA WHERE FMACROID=?", new Object[] { macro.getFid() },
                new ResultHandler<Object>() {
                    public Object handle(ResultSet rs) throws SQLException {
                        // Only the first matching row is read; with no row the formula remains
                        // null and the macro is still returned.
                        if (rs.next()) {
                            formulaMacro.setFormula(rs.getString("FFORMULA"));
                        }
                        return null;
                    }
                });
        formulaMacro.setReference(loadMacroReference(macro.getFid()));
        return formulaMacro;
    }

    @Override
    protected void save(Macro macro, boolean checkExecutable) throws AbstractQingIntegratedException, SQLException,
            QingMacroException {
        // The cast needs a FormulaMacro, or a ClassCastException is thrown. checkExecutable is
        // ignored because formulas are not run on the server.
        dbExcuter.execute("INSERT INTO T_QING_MACRO_FORMULA (FMACROID, FFORMULA) VALUES (?,?)",
                new Object[] { macro.getFid(), ((FormulaMacro) macro).getFormula() });
    }

    @Override
    protected void update(Macro macro, Macro oldMacro) throws AbstractQingIntegratedException, SQLException,
            QingMacroException {
        // Replaces the stored formula by deleting its row and inserting a new one; oldMacro is not
        // consulted.
        delete(macro.getFid());
        save(macro, false);
    }

    @Override
    protected void delete(String fId) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        dbExcuter.execute("DELETE FROM T_QING_MACRO_FORMULA WHERE FMACROID=?", new Object[] { fId });
    }

    @Override
    protected void delete(List<String> fIds) throws AbstractQingIntegratedException, SQLException,
            QingMacroException {
        // Deletes each id in turn; an empty list deletes nothing.
        for (String fId : fIds) {
            delete(fId);
        }
    }

    @Override
    public MacroValue getMacroExecuteResult(String fId) throws QingMacroException {
        // Callers must handle null. Unlike SQLMacroDomain, an unknown fid raises no
        // MacroNotFoundException here.
        return null;
    }

    @Override
    public PreviewData getPreviewData(Macro macro) throws QingMacroException {
        return null;
    }

    @Override
    public PreviewData getPreviewDataByID(String fId) throws QingMacroException, AbstractQingIntegratedException {
        return null;
    }
}
