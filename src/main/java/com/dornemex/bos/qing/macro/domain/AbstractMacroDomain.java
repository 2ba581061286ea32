/*
 * Runs the shared part of creating, updating and deleting macros, while subclasses supply
 * type-specific storage, loading, execution and preview through the abstract hooks. Each write
 * first checks manage authority and does nothing when it is missing, then checks uid and name
 * uniqueness before any transaction opens. The DAO writes the main macro row and the subclass hook
 * runs in the same transaction, so a failure in either rolls back both. An operation-log entry is
 * added only after a save or update ends without error.
 */
package com.dornemex.bos.qing.macro.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.macro.dao.MacroManageDao;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateNameException;
import com.dornemex.bos.qing.macro.exception.MacroDuplicateUidException;
import com.dornemex.bos.qing.macro.exception.MacroNotFoundException;
import com.dornemex.bos.qing.macro.exception.QingMacroException;
import com.dornemex.bos.qing.macro.model.po.MacroReference;
import com.dornemex.bos.qing.macro.model.vo.Macro;
import com.dornemex.bos.qing.macro.model.vo.MacroValue;
import com.dornemex.bos.qing.macro.model.vo.PreviewData;
import com.dornemex.bos.qing.macro.model.vo.Reference;
import com.dornemex.bos.qing.macro.oplog.MacroOpLog;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.OpLogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMacroDomain {

    protected IDBExcuter dbExcuter;

    protected ITransactionManagement tx;

    protected QingContext qingContext;

    private MacroCommonDomain commonDomain;

    private MacroManageDao macroManageDao;

    public AbstractMacroDomain(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext) {
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.qingContext = qingContext;
    }

    /**
     * Created on first use from dbExcuter and reused for the life of this domain object;
     * getCommonDomain follows the same lazy rule.
     */
    private MacroManageDao getMacroManageDao() {
        if (macroManageDao == null) {
            macroManageDao = new MacroManageDao(dbExcuter);
        }
        return macroManageDao;
    }

    private MacroCommonDomain getCommonDomain() {
        if (commonDomain == null) {
            commonDomain = new MacroCommonDomain(dbExcuter, qingContext);
        }
        return commonDomain;
    }

    /**
     * Returns null without saving when the user lacks manage authority. The uid is checked before
     * the name, so a macro that clashes on both raises MacroDuplicateUidException. checkExecutable
     * is only passed on to the subclass save hook.
     */
    public Macro saveMacro(Macro macro, boolean checkExecutable) throws QingMacroException, AbstractQingIntegratedException, SQLException {

        if (!getCommonDomain().hasManageAuthority()) {
            return null;
        }

        String userId = qingContext.getUserId();

        //参数验证
        Macro macroAlreadyExist = getMacroManageDao().loadMacroByUid(macro.getUid());
        if (macroAlreadyExist != null) {
            throw new MacroDuplicateUidException();
        }
        macroAlreadyExist = getMacroManageDao().loadMacroByName(macro.getName());
        if (macroAlreadyExist != null) {
            throw new MacroDuplicateNameException();
        }

        // A QingMacroException leaves with its own type, and any other failure is wrapped in one.
        // Both paths mark the transaction for rollback, and end() runs in every case.
        try {
            //保存宏主表
            tx.beginRequired();
            String macroId = getMacroManageDao().saveMacro(userId, macro);

            //更新refTo形式为uid的引用
            getMacroManageDao().updateRefToIdByToPath(macro.getUid(), macroId);

            // Loaded after updateRefToIdByToPath, so the total includes references that were
            // recorded against the uid before this macro had an id.
            macro.setReference(loadMacroReference(macroId));
            String userName = IntegratedHelper.getUserName(userId);
            macro.setCreatorName(userName);
            macro.setModifierName(userName);
            // Create and modify times share one clock reading, so a new macro starts with equal
            // values.
            long currentTime = System.currentTimeMillis();
            macro.setCreateTime(currentTime);
            macro.setModifyTime(currentTime);
            macro.setFid(macroId);
            // The subclass hook runs last, after the main row exists and the object carries its
            // new fid.
            save(macro, checkExecutable);
        } catch (QingMacroException e) {
            tx.markRollback();
            throw e;
        } catch (Exception e) {
            tx.markRollback();
            throw new QingMacroException(e);
        } finally {
            tx.end();
        }

        // Reached only when the transaction ended without an exception; a failed save throws
        // before this point.
        List<String> params = new ArrayList<>(1);
        params.add(macro.getName());
        // EMPTY_DIR is a shared constant, and its log scene is set on each call before the entry
        // is logged.
        MacroOpLog opLogEntity = MacroOpLog.EMPTY_DIR;
        opLogEntity.setLogScene("\u5b8f\u5b9a\u4e49");
        OpLogUtil.addLog(new OpLogBO(OpLogActionType.NEW, opLogEntity, params));

        return macro;
    }

    public boolean isMacroNameExist(String name) throws AbstractQingIntegratedException, SQLException {
        Macro macro = getMacroManageDao().loadMacroByName(name);
        return macro != null;
    }

    /**
     * Returns null when authority is missing, and throws MacroNotFoundException when the fid has
     * no stored macro. A uid or name already held by this same macro is allowed; only another
     * macro holding it counts as a conflict.
     */
    public Macro updateMacro(Macro macro) throws AbstractQingIntegratedException, SQLException, QingMacroException {

        if (!getCommonDomain().hasManageAuthority()) {
            return null;
        }

        String fId = macro.getFid();
        String userId = qingContext.getUserId();
        Macro oldMacro = getMacroManageDao().loadMacro(fId);
        if (oldMacro == null) {
            throw new MacroNotFoundException();
        }

        Macro macroAlreadyExist = getMacroManageDao().loadMacroByUid(macro.getUid());
        if (macroAlreadyExist != null && !macroAlreadyExist.getFid().equals(fId)) {
            throw new MacroDuplicateUidException();
        }
        macroAlreadyExist = getMacroManageDao().loadMacroByName(macro.getName());
        if (macroAlreadyExist != null && !macroAlreadyExist.getFid().equals(fId)) {
            throw new MacroDuplicateNameException();
        }

        try {
            tx.beginRequired();
            getMacroManageDao().updateMacro(macro, userId);
            macro.setModifierName(IntegratedHelper.getUserName(userId));
            macro.setModifyTime(System.currentTimeMillis());
            macro.setReference(loadMacroReference(fId));
            // oldMacro was loaded before the transaction, so the subclass update hook can compare
            // against the stored state.
            update(macro, oldMacro);
        } catch (QingMacroException e) {
            tx.markRollback();
            throw e;
        } catch (Exception e) {
            tx.markRollback();
            throw new QingMacroException(e);
        } finally {
            tx.end();
        }

        // After a rename the one $param place takes old name”名称为“new name, so the shared log
        // entity keeps its description; otherwise only the new name is logged.
        List<String> params = new ArrayList<>(1);
        //日志整理
        MacroOpLog opLogEntity = MacroOpLog.EMPTY_DIR;
        opLogEntity.setLogScene("\u5b8f\u5b9a\u4e49");
        String logName = macro.getName();
        // For example, renaming A to B logs A, then the fixed joining text, then B; an unchanged
        // name logs only B.
        if (!oldMacro.getName().equals(macro.getName())) {
            logName = oldMacro.getName() + "\u201d\u540d\u79f0\u4e3a\u201c" + logName;
        }
        params.add(logName);
        OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT, opLogEntity, params));

        return macro;
    }

    /**
     * Runs the subclass delete for all ids before the DAO removes the main rows, in one
     * transaction. Every failure, including a QingMacroException, is wrapped in a new
     * QingMacroException.
     */
    public void deleteMacros( List<String> fIds) throws AbstractQingIntegratedException, QingMacroException, SQLException {

        if (!getCommonDomain().hasManageAuthority()) {
            return;
        }

        try {
            tx.beginRequired();
            delete(fIds); //调用子类具体的删除实现
            getMacroManageDao().deleteMacro(fIds);
        } catch (Exception e) {
            tx.markRollback();
            throw new QingMacroException(e);
        } finally {
            tx.end();
        }
    }

    /**
     * The single-id form of deleteMacros, with the same order, transaction and wrapping.
     */
    public void deleteMacro(String fId) throws AbstractQingIntegratedException, QingMacroException {

        if (!getCommonDomain().hasManageAuthority()) {
            return;
        }

        try {
            tx.beginRequired();
            delete(fId); //调用子类具体的删除实现
            getMacroManageDao().deleteMacro(fId);
        } catch (Exception e) {
            tx.markRollback();
            throw new QingMacroException(e);
        } finally {
            tx.end();
        }
    }

    /**
     * An unknown uid is ignored. Subclass data is deleted before the main row, in one transaction.
     */
    public void deleteMacroByUid(String uid) throws AbstractQingIntegratedException, SQLException, QingMacroException {

        if (!getCommonDomain().hasManageAuthority()) {
            return;
        }

        Macro macro = getMacroManageDao().loadMacroByUid(uid);
        if (macro == null) {
            return;
        }

        try {
            tx.beginRequired();
            delete(macro.getFid());
            getMacroManageDao().deleteMacroByUid(uid);
        } catch (Exception e) {
            tx.markRollback();
            // Unlike the other delete methods, this one marks rollback and then rethrows the
            // caught exception as it is, without wrapping it.
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Sums refTime over every reference that points at macroId: no references give 0, and
     * references with times 2 and 3 give 5. Only that total is set on the returned Reference.
     */
    protected Reference loadMacroReference(String macroId) throws AbstractQingIntegratedException, SQLException {
        List<MacroReference> macroRefs = getMacroManageDao().loadMacroReferenceByRefToId(macroId);
        Reference ref = new Reference();
        int totalRefTime = 0;
        for (MacroReference macroRef : macroRefs) {
            totalRefTime += macroRef.getRefTime();
        }
        ref.setRefTimeInTotal(totalRefTime);
        return ref;
    }

    /**
     * An unknown uid and a subclass that returns no preview data both give an empty list rather
     * than null.
     */
    public List<String> getMacroFieldsByUid(String macroUid) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        Macro macro = getMacroManageDao().loadMacroByUid(macroUid);
        if (macro == null) {
            return new ArrayList<>(1);
        }
        PreviewData previewData = getPreviewDataByID(macro.getFid());
        if (previewData == null) {
            return new ArrayList<>(1);
        }
        return previewData.getFields();
    }

    /**
     * An unknown uid gives an empty MacroValue; otherwise execution is passed to the subclass by
     * fid.
     */
    public MacroValue loadMacroValuesByUid(String macroUid) throws AbstractQingIntegratedException, SQLException, QingMacroException {
        Macro macro = getMacroManageDao().loadMacroByUid(macroUid);
        if (macro == null) {
            return new MacroValue();
        }
        return getMacroExecuteResult(macro.getFid());
    }

    public abstract Macro loadMacro(String fId) throws AbstractQingIntegratedException, QingMacroException;

    public abstract List<? extends Macro> loadAllMacros() throws AbstractQingIntegratedException, QingMacroException;


    /*
    ** 以下开始是通过接口操作子类宏对象的方法
     */

    protected abstract void save(Macro macro, boolean checkExecutable) throws AbstractQingIntegratedException, SQLException,
            QingMacroException;

    /**
     * Called inside the transaction opened by updateMacro, after the main row has been updated.
     */
    protected abstract void update(Macro macro, Macro oldMacro) throws AbstractQingIntegratedException, SQLException,
            QingMacroException;

    /**
     * Called before the main row is deleted by fid, inside the caller's transaction.
     */
    protected abstract void delete(String fId) throws AbstractQingIntegratedException, SQLException,
            QingMacroException;

    protected abstract void delete(List<String> fIds) throws AbstractQingIntegratedException, SQLException,
            QingMacroException;

    public abstract MacroValue getMacroExecuteResult(String fId) throws QingMacroException;

    public abstract PreviewData getPreviewData(Macro macro) throws QingMacroException;

    public abstract PreviewData getPreviewDataByID(String fId) throws QingMacroException, AbstractQingIntegratedException;

}
