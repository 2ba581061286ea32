/*
 * Creates, updates, loads and deletes database connection records through a lazily built
 * DBConnectionDao, and keeps the reference rows that link a referrer (fromId plus RefFromType) to
 * a connection by id and hash code. Every save and update first checks for duplicates: by hash
 * code within the current user's scope, and by name. The public write methods wrap their work in
 * beginRequired, markRollback and end on the shared transaction manager, while the WithoutTx
 * variants leave the transaction to the caller. File-backed sources get their uploaded temp file
 * copied into persistent storage, and those copies are cleared on failure. Successful save, edit
 * and delete calls add an operation log entry.
 */
package com.dornemex.bos.qing.dbmanage.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.source.IFileSavable;
import com.dornemex.bos.qing.dbmanage.dao.DBConnectionDao;
import com.dornemex.bos.qing.dbmanage.exception.DBDuplicateHashcodeException;
import com.dornemex.bos.qing.dbmanage.exception.DBDuplicateNameException;
import com.dornemex.bos.qing.dbmanage.exception.DBInfoNotFoundException;
import com.dornemex.bos.qing.dbmanage.exception.DBManageException;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.DBConnectionPO;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfo;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfoVO;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.dbmanage.oplog.DbMOpLog;
import com.dornemex.bos.qing.dbmanage.reference.DBRefDetailProviderFactory;
import com.dornemex.bos.qing.dbmanage.reference.IProvideDBRefDetail;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.oplog.model.OpLogActionType;
import com.dornemex.bos.qing.oplog.model.OpLogBO;
import com.dornemex.bos.qing.util.IntegratedHelper;
import com.dornemex.bos.qing.util.OpLogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * 数据库连接对象的领域服务层相关的增删改查等操作
 *
 */
public class DBConnectionDomain {

    /**
     * Executor handed to the DAO when it is first created; every SQL call in this class goes
     * through that DAO.
     */
    protected IDBExcuter dbExcuter;

    /**
     * Shared transaction manager: the transactional methods call beginRequired, then markRollback
     * on failure and end in a finally block.
     */
    protected ITransactionManagement tx;

    /**
     * Supplies the current user id for hash-code lookups, creator and modifier ids and ownership
     * checks, and is passed on when creating or deleting persistent files.
     */
    protected QingContext qingContext;

    /**
     * Stays null until getDBConnectionDao is first called, so methods reach it through that getter
     * and not through the field.
     */
    private DBConnectionDao dbConnectionDao;

    public DBConnectionDomain(IDBExcuter dbExcuter, ITransactionManagement tx, QingContext qingContext) {
        super();
        this.dbExcuter = dbExcuter;
        this.tx = tx;
        this.qingContext = qingContext;
    }

    /**
     * Builds the DAO on first use and then reuses it, so all methods share one DAO bound to
     * dbExcuter.
     */
    private DBConnectionDao getDBConnectionDao() {
        if (dbConnectionDao == null) {
            dbConnectionDao = new DBConnectionDao(dbExcuter);
        }
        return dbConnectionDao;
    }

    /**
    * 保存数据库连接
    *
    * @param dbConnection
    * @return
    */
    public DBConnection saveDBConnection(DBConnection dbConnection) throws AbstractQingIntegratedException,
            DBManageException {
        // The name is read before any write because it drives the name check and the operation log
        // entry added after the transaction.
        String name = dbConnection.getName();
        String userId = qingContext.getUserId();

        try {
            // The hash-code lookup is scoped to the current user, and any match aborts the save,
            // reporting the existing connection's name.
            DBConnectionPO dbConnectionExist = getDBConnectionDao().loadDBConnectionByHashCode(
                    dbConnection.getDBHashCode(), userId);
            if (dbConnectionExist != null) {
                throw new DBDuplicateHashcodeException(dbConnectionExist.getName());
            }

            //如果是公共数据库，还需要判重
            if (dbConnection.isDBSource() && StringUtils.isNotBlank(name)) {
                // The name check runs only for DB sources with a non-blank name; blank names skip
                // it, so several blank-named connections can coexist.
                dbConnectionExist = getDBConnectionDao().loadDBConnectionByName(name);
                if (dbConnectionExist != null) {
                    throw new DBDuplicateNameException();
                }
            }
        } catch (SQLException e) {
            // No transaction is open yet at this point, so an SQL failure during the checks is
            // only wrapped, with no rollback.
            throw new DBManageException(e);
        }

        dbConnection.setCreatorId(userId);
        dbConnection.setModifierId(userId);

        List<IQingFile> saveQingFiles = new ArrayList<IQingFile>();
        try {
            tx.beginRequired();

            //除了id是返回所以需要先设置外，其他的都可以放入模型生成时统一设置
            String fId = UUID.randomUUID().toString();
            // The generated id becomes the persistent file's fromId in saveDBSourceFile, which is
            // why it must be set before that call.
            dbConnection.setId(fId);

            AbstractSource source = dbConnection.getDbSource();
            if (source instanceof IFileSavable) {
                // saveDBSourceFile may rewrite the source's fileUrl to the persistent file's name,
                // so toPO must come after it for the stored row to carry the new url.
                saveDBSourceFile(fId, source, saveQingFiles);
            }

            DBConnectionPO dbPO = dbConnection.toPO();
            Date date = new Date();
            dbPO.setCreateTime(date);
            dbPO.setModifyTime(date);
            // The id returned by the DAO replaces the generated one and is the id the caller gets
            // back on the model.
            fId = getDBConnectionDao().saveDBConnection(dbPO);
            //修复一下没有toId的引用，另外只有shared数据源才有可能
            repairRefByHashCode(dbConnection);

            // Create and modify times come from the same Date as the stored row, so the returned
            // model matches the database.
            long timeStamp = date.getTime();
            dbConnection.setId(fId);
            dbConnection.setCreateTime(timeStamp);
            dbConnection.setModifyTime(timeStamp);
            dbConnection.setCreatorName(IntegratedHelper.getUserName(dbConnection.getCreatorId()));
            dbConnection.setModifierName(IntegratedHelper.getUserName(dbConnection.getModifierId()));
        } catch (AbstractQingIntegratedException e) {
            // Rollback does not touch the file system, so persistent copies made during this call
            // are removed here before the transaction is marked.
            FileFactory.clearFile(saveQingFiles);
            tx.markRollback();
            throw e;
        }
        catch (SQLException e) {
            FileFactory.clearFile(saveQingFiles);
            tx.markRollback();
            throw new DBManageException(e);
        } catch (IOException e) {
            FileFactory.clearFile(saveQingFiles);
            tx.markRollback();
            throw new DBManageException(e);
        } finally {
            // end runs on success and after markRollback alike, so every beginRequired is closed.
            tx.end();
        }

        List<String> params = new ArrayList<String>(1);
        params.add(name);

        // Only reached after the transaction ended without an exception. The shared EMPTY_DIR log
        // entity gets its scene set again on each call before it is logged.
        DbMOpLog emptyDir = DbMOpLog.EMPTY_DIR;
        emptyDir.setLogScene("公共数据源");
        OpLogUtil.addLog(new OpLogBO(OpLogActionType.NEW, emptyDir, params));

        return dbConnection;

    }

    /**
     * 保存新的DBConnection，并且更新DBref。这里的DBRef可以是newDBConnection的id，也可以是已经存在的DBConnection的id或者hashcode
     * @param dbInfo
     * @param refFromId
     * @param refFromType
     * @return
     */
    public String saveConnAndUpdateRef(DBConnection dbInfo, String refFromId, RefFromType refFromType)
            throws AbstractQingIntegratedException, DBManageException, SQLException {
        // A non-null id means the caller already points at a stored connection, so nothing is
        // saved and only the reference is rewritten to that id.
        String dbInfoId = dbInfo.getId();

        if (dbInfoId == null) {
            //试着通过hashCode查找，已经有dbConnection的，就不要重复生成
            DBConnectionPO dbConnectionExist = getDBConnectionDao().loadDBConnectionByHashCode(dbInfo.getDBHashCode(),
                    qingContext.getUserId());
            // A connection with the same hash for this user is reused rather than saved twice.
            if (dbConnectionExist != null) {
                dbInfoId = dbConnectionExist.getId();
            } else {
                String name = dbInfo.getName();
                // A blank name is stored as "" and skips the uniqueness loop. A non-blank name is
                // suffixed until free: if "sales" and "sales_1" both exist, the loop tries
                // "sales_1" and then settles on "sales_2".
                if (StringUtils.isBlank(name)) {
                    name = "";
                } else {
                    boolean isNameExist = true;
                    while (isNameExist) {
                        dbConnectionExist = getDBConnectionDao().loadDBConnectionByName(name);
                        if (dbConnectionExist == null) {
                            isNameExist = false;
                        } else {
                            name = addNameSuffix(name);
                        }
                    }
                }
                dbInfo.setName(name);
                // Saved without a transaction of its own, so the caller's transaction covers both
                // the new connection and the reference row.
                dbInfoId = saveDBConnectionWithoutTx(dbInfo);
            }
        }

        // The referrer's previous references are deleted first, so the saved row replaces them
        // rather than adding to them.
        getDBConnectionDao().deleteDBRefInfo(refFromId, refFromType);
        return getDBConnectionDao().saveDBInfoRef(refFromId, dbInfoId, dbInfo.getDBHashCode(),
                qingContext.getUserId(),
                refFromType);
    }

    /**
     * 在未知toId的情况下，通过hashCode查找出服务器DBConnection的存在于否，存在则有dbInfoID，不存在则为空字符串
     * @param fromId
     * @param refFromType
     * @param hashCode
     * @return
     */
    public String saveDBRefWithoutToId(String fromId, RefFromType refFromType, String hashCode)
            throws AbstractQingIntegratedException, SQLException {
        // When no connection with this hash exists for the user, toId stays "" and the hash is
        // still recorded, so repairRefByHashCode can fill in the id once a shared connection with
        // that hash is saved.
        DBConnectionPO dbConn = getDBConnectionDao().loadDBConnectionByHashCode(hashCode, qingContext.getUserId());
        String toId = "";
        if (dbConn != null) {
            toId = dbConn.getId();
        }
        // Unlike saveConnAndUpdateRef, this does not delete the referrer's earlier references
        // before inserting.
        return getDBConnectionDao().saveDBInfoRef(fromId, toId,
                hashCode, qingContext.getUserId(), refFromType);
    }

    /**
     * 保存数据库连接，不用事务
     *
     * @param dbConnection
     * @return
     */
    public String saveDBConnectionWithoutTx(DBConnection dbConnection) throws AbstractQingIntegratedException,
            DBManageException {
        // Same checks as saveDBConnection, except the name check applies to any non-blank name,
        // not only to DB sources.
        String name = dbConnection.getName();
        String userId = qingContext.getUserId();

        try {
            DBConnectionPO dbConnectionExist = getDBConnectionDao().loadDBConnectionByHashCode(
                    dbConnection.getDBHashCode(), userId);
            if (dbConnectionExist != null) {
                throw new DBDuplicateHashcodeException(dbConnectionExist.getName());
            }
            if (StringUtils.isNotBlank(name)) {
                dbConnectionExist = getDBConnectionDao().loadDBConnectionByName(name);
                if (dbConnectionExist != null) {
                    throw new DBDuplicateNameException();
                }
            }
        } catch (SQLException e) {
            throw new DBManageException(e);
        }

        dbConnection.setCreatorId(userId);
        dbConnection.setModifierId(userId);

        //除了id是返回所以需要先设置外，其他的都可以放入模型生成时统一设置
        List<IQingFile> saveQingFiles = new ArrayList<IQingFile>();
        try {
            // The id is generated before the file copy because saveDBSourceFile uses it as the
            // file's fromId.
            String fId = UUID.randomUUID().toString();
            dbConnection.setId(fId);

            AbstractSource source = dbConnection.getDbSource();
            if (source instanceof IFileSavable) {
                saveDBSourceFile(fId, source, saveQingFiles);
            }

            // No create or modify times are set on this row, unlike saveDBConnection.
            DBConnectionPO dbInfo = dbConnection.toPO();
            //修复一下没有toId的引用，另外只有shared数据源才有可能
            repairRefByHashCode(dbConnection);
            // Returns the id the DAO stored; the model keeps the generated UUID set above.
            return getDBConnectionDao().saveDBConnection(dbInfo);
        } catch (AbstractQingIntegratedException e) {
            // No rollback here: copied files are cleared and the exception propagates so the
            // caller's transaction can be rolled back.
            FileFactory.clearFile(saveQingFiles);
            throw e;
        }
         catch (SQLException e) {
            FileFactory.clearFile(saveQingFiles);
            throw new DBManageException(e);
        } catch (IOException e) {
            FileFactory.clearFile(saveQingFiles);
            throw new DBManageException(e);
        }

    }

    /**
     * 加载全部的数据库连接
     *
     * @return
     * @throws AbstractQingIntegratedException
     */
    public List<DBConnection> loadDBConnections() throws AbstractQingIntegratedException, SQLException,
            DBManageException {
        // Every connection costs one extra reference query plus provider lookups, so the time
        // grows with the number of stored connections.
        List<DBConnectionPO> dbInfoPOs = getDBConnectionDao().loadDBConnections();
        List<DBConnection> dbConnections = new ArrayList<DBConnection>(dbInfoPOs.size());
        for (DBConnectionPO dbInfoPO : dbInfoPOs) {
            DBConnection dbConnection = dbInfoPO.toDBConnection();
            dbConnection.setCreatorName(IntegratedHelper.getUserName(dbConnection.getCreatorId()));
            dbConnection.setModifierName(IntegratedHelper.getUserName(dbConnection.getModifierId()));

            // The reference count is the size of the resolved VO list, which drops references with
            // no provider or no detail, so it can be lower than the number of stored reference
            // rows.
            dbConnection.setRefTime(loadDBRefInfo(dbInfoPO.getId()).size());
            if (!dbConnection.isDBSource()) {
                // Only non-DB sources are passed to BizSourceInfoCollector;
                // loadDBConnWithoutDBCenter makes no such call.
                BizSourceInfoCollector.collect(dbConnection.getDbSource());
            }
            dbConnections.add(dbConnection);
        }

        return dbConnections;
    }

    /**
     * 加载全部非内置DBCenter的连接，并返回DBConnection列表
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     * @throws DBManageException
     */
    public List<DBConnection> loadDBConnWithoutDBCenter() throws AbstractQingIntegratedException, SQLException,
            DBManageException {
        // Same assembly as loadDBConnections, but over the DAO's reduced query and without the
        // collector step.
        List<DBConnectionPO> dbInfoPOs = getDBConnectionDao().loadDBConnWithoutDBCenter();
        List<DBConnection> dbConnections = new ArrayList<DBConnection>(dbInfoPOs.size());
        for (DBConnectionPO dbInfoPO : dbInfoPOs) {
            DBConnection dbConnection = dbInfoPO.toDBConnection();
            dbConnection.setCreatorName(IntegratedHelper.getUserName(dbConnection.getCreatorId()));
            dbConnection.setModifierName(IntegratedHelper.getUserName(dbConnection.getModifierId()));

            dbConnection.setRefTime(loadDBRefInfo(dbInfoPO.getId()).size());
            dbConnections.add(dbConnection);
        }

        return dbConnections;
    }

    /**
     * 加载qingdb中的数据库连接，通过名称，如果存在则返回数据库连接，不存在返回null
     *
     * @param dbName
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public DBConnection loadDBConnByName(String dbName) throws DBManageException, SQLException,
            AbstractQingIntegratedException {
        // The name lookup takes no user id, unlike the hash-code lookup in loadDBConnByHashCode.
        DBConnectionPO po = getDBConnectionDao().loadDBConnectionByName(dbName);
        if (po != null) {
            return po.toDBConnection();
        }
        return null;
    }

    public DBConnection loadDBConnByHashCode(String hashCode) throws DBManageException, SQLException,
            AbstractQingIntegratedException {
        // Only connections visible to the current user under this hash are matched.
        DBConnectionPO po = getDBConnectionDao().loadDBConnectionByHashCode(hashCode, qingContext.getUserId());
        if (po != null) {
            return po.toDBConnection();
        }
        return null;
    }

    /**
     * 删除数据库连接
     *
     * @param dbInfoId
     * @throws DBManageException
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public void deleteDBConnection(String dbInfoId) throws DBManageException, AbstractQingIntegratedException,
            SQLException {
        // An unknown id returns quietly, with no exception and no transaction.
        DBConnectionPO dbInfoPO = getDBConnectionDao().loadDBConnection(dbInfoId);
        if (dbInfoPO == null) {
            return;
        }
        try {
            tx.beginRequired();
            // The file is deleted only after the row delete succeeded, but a later rollback does
            // not bring the file back.
            getDBConnectionDao().deleteDBConnection(dbInfoId);

            DBConnection dbConnection = dbInfoPO.toDBConnection();
            AbstractSource source = dbConnection.getDbSource();
            if (source instanceof IFileSavable) {
                deleteDBSourceFile(source);
            }
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new DBManageException(e);
        } finally {
            tx.end();
        }
    }

    /**
     * 删除数据库连接信息，含事务
     * @param dbInfoIds 需要删除的数据库连接id列表
     */
    public void deleteDBConnections(List<String> dbInfoIds) throws AbstractQingIntegratedException, DBManageException {
        // SQL failures are wrapped into DBManageException, while DBManageException and integrated
        // exceptions are rethrown as they are after marking rollback.
        try {
            tx.beginRequired();
            deleteDBConnectionsWithoutTx(dbInfoIds);
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (DBManageException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw new DBManageException(e);
        } finally {
            tx.end();
        }
    }

    /**
     * 删除数据库连接信息，不含事务
     * @param dbInfoIds 需要删除的数据库连接id列表
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     * @throws DBManageException
     */
    public void deleteDBConnectionsWithoutTx(List<String> dbInfoIds) throws AbstractQingIntegratedException,
            SQLException, DBManageException {

        // All connections are loaded before the delete so that the deleted ones' names and sources
        // are still available for file cleanup and logging.
        List<DBConnectionPO> dbInfoPOs = getDBConnectionDao().loadDBConnections();
        Map<String, String> dbNameMap = new HashMap<String, String>(dbInfoPOs.size());

        getDBConnectionDao().deleteDBConnections(dbInfoIds);
        for (DBConnectionPO po : dbInfoPOs) {
            // Names are mapped for every connection, but only the ids in dbInfoIds are looked up
            // later.
            dbNameMap.put(po.getId(), po.getName());

            // 只删除被删除连接的数据源文件
            if (!dbInfoIds.contains(po.getId())) {
                continue;
            }
            DBConnection db = po.toDBConnection();
            AbstractSource source = db.getDbSource();
            if (source instanceof IFileSavable) {
                deleteDBSourceFile(source);
            }
        }
        List<String> params = new ArrayList<String>(1);
        // One DELETE log entry is added per requested id that existed before the delete; ids with
        // no stored connection are skipped.
        for (String dbInfoId : dbInfoIds) {
            params.clear();
            String name = dbNameMap.get(dbInfoId);
            if (name != null) {
                params.add(name);
                DbMOpLog emptyDir = DbMOpLog.EMPTY_DIR;
                emptyDir.setLogScene("公共数据源");
                OpLogUtil.addLog(new OpLogBO(OpLogActionType.DELETE, emptyDir, params));
            }
        }
    }

    /**
     * 删除传入的fromId、fromType对应的DBRef，不含事务
     * @param refFromId
     * @param refFromType
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public void deleteDBConnRefWithoutTx(String refFromId, RefFromType refFromType)
            throws AbstractQingIntegratedException, SQLException {
        getDBConnectionDao().deleteDBRefInfo(refFromId, refFromType);
    }

    /**
     * 更新数据库连接，包括名称和连接信息，可能存在修改名称
     *
     * @param dbConnection
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     * @throws DBManageException
     */
    public DBConnection updateDBConnection(DBConnection dbConnection) throws AbstractQingIntegratedException,
            SQLException, DBManageException {
        String userId = qingContext.getUserId();
        // The old row supplies the create time, the creator, the old name for the rename log and
        // the old file url for cleanup.
        DBConnectionPO oldDBPO = getDBConnectionDao().loadDBConnection(dbConnection.getId());
        if (oldDBPO == null) {
            throw new DBInfoNotFoundException();
        }

        try {
            DBConnectionPO dbConnectionExist = getDBConnectionDao().loadDBConnectionByHashCode(
                    dbConnection.getDBHashCode(),
                    userId);
            // A hash match with the same id is this connection itself, so it is allowed.
            if (dbConnectionExist != null && !dbConnectionExist.getId().equals(dbConnection.getId())) {
                throw new DBDuplicateHashcodeException(dbConnectionExist.getName());
            }
            // The name check runs only for DB sources and, unlike on save, also runs for blank
            // names.
            if (dbConnection.isDBSource()) {
                String name = dbConnection.getName();
                dbConnectionExist = getDBConnectionDao().loadDBConnectionByName(name);
                if (dbConnectionExist != null && !dbConnectionExist.getId().equals(dbConnection.getId())) {
                    throw new DBDuplicateNameException();
                }
            }
        } catch (SQLException e) {
            throw new DBManageException(e);
        }

        // The creator is left as stored; only the modifier changes.
        dbConnection.setModifierId(userId);

        List<IQingFile> saveQingFiles = new ArrayList<IQingFile>();

        try {
            tx.beginRequired();
            AbstractSource source = dbConnection.getDbSource();
            if (source instanceof IFileSavable) {
                // The file keeps the connection's existing id as fromId. If the url already names
                // a persistent file, nothing is copied.
                saveDBSourceFile(dbConnection.getId(), source, saveQingFiles);
            }

            Date date = new Date();
            DBConnectionPO dbPO = dbConnection.toPO();
            dbPO.setModifyTime(date);
            getDBConnectionDao().updateDBConnection(dbPO);
            // References pointing at this connection get the new hash, so later hash-code lookups
            // and repairs still match them.
            getDBConnectionDao().updateRefHashCodeByToId(dbPO.getId(), dbPO.getDBHashCode());
            // The create time and creator name come from the stored row, not from the incoming
            // model.
            dbConnection.setCreateTime(oldDBPO.getCreateTime().getTime());
            dbConnection.setCreatorName(IntegratedHelper.getUserName(oldDBPO.getCreatorId()));
            dbConnection.setModifyTime(date.getTime());
            dbConnection.setModifierName(IntegratedHelper.getUserName(dbConnection.getModifierId()));
        } catch (AbstractQingIntegratedException e) {
            FileFactory.clearFile(saveQingFiles);
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            FileFactory.clearFile(saveQingFiles);
            tx.markRollback();
            throw e;
        } catch (IOException e) {
            FileFactory.clearFile(saveQingFiles);
            tx.markRollback();
            throw new DBManageException(e);
        } finally {
            tx.end();
        }

        // 删除旧的数据源文件，新连接仍在使用的除外
        DBConnection oldDBConnection = oldDBPO.toDBConnection();
        AbstractSource oldDbSource = oldDBConnection.getDbSource();
        AbstractSource newDbSource = dbConnection.getDbSource();
        // Runs only after the transaction succeeded. If the old and new urls are equal (say both
        // "a.xlsx"), the file is kept; if the urls differ or the new source is not file-backed,
        // the old file is deleted.
        if (oldDbSource instanceof IFileSavable && !(newDbSource instanceof IFileSavable && Objects.equals(
                ((IFileSavable) newDbSource).getFileUrl(), ((IFileSavable) oldDbSource).getFileUrl()))) {
            deleteDBSourceFile(oldDbSource);
        }

        List<String> params = new ArrayList<String>(1);
        DbMOpLog emptyDir = DbMOpLog.EMPTY_DIR;
        emptyDir.setLogScene("公共数据源");
        // On a rename, the one param holds the old and the new name, so the shared log entity keeps
        // its description. For example, renaming "A" to "B" logs ["A”名称为“B"]; otherwise ["B"].
        String logName = dbConnection.getName();
        if (!oldDBPO.getName().equals(dbConnection.getName())) {
            logName = oldDBPO.getName() + "”名称为“" + logName;
        }
        params.add(logName);
        OpLogUtil.addLog(new OpLogBO(OpLogActionType.EDIT, emptyDir, params));

        return dbConnection;

    }

    /**
     * 获取数据库连接的引用关系
     *
     * @param refToId
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public List<DBRefInfoVO> loadDBRefInfo(String refToId) throws AbstractQingIntegratedException, SQLException {
        // Each reference is resolved through the provider for its fromType; references with no
        // provider, or whose provider returns null, are left out.
        List<DBRefInfo> dbRefInfos = getDBConnectionDao().loadDBRefInfo(refToId);

        List<DBRefInfoVO> dbRefInfoVOs = new ArrayList<DBRefInfoVO>();
        for (DBRefInfo dbRefInfo : dbRefInfos) {
            IProvideDBRefDetail provider = DBRefDetailProviderFactory.getDBRefDetailProvider(dbRefInfo.getFromType());
            if (provider != null) {
                DBRefInfoVO dbRefInfoVO = provider.getDBRefDetail(dbRefInfo);
                if (dbRefInfoVO != null) {
                    dbRefInfoVOs.add(dbRefInfoVO);
                }
            }
        }
        return dbRefInfoVOs;
    }

    /**
     * 获取数据库连接的引用关系
     *
     * @param refFromId
     * @return
     * @throws AbstractQingIntegratedException
     * @throws SQLException
     */
    public List<DBRefInfo> loadDBRefInfoByFromId(String refFromId, RefFromType refFromType)
            throws AbstractQingIntegratedException, SQLException {
        return getDBConnectionDao().loadDBRefInfoByFromId(refFromId, refFromType);
    }

    /**
     * fileUrl is treated as an upload name. If a persistent file under that name already exists,
     * nothing happens. Otherwise, if the temp upload exists, it is copied into a new persistent
     * file tagged with the fromId and the MACRO type, the file is recorded in saveQingFiles for
     * cleanup, and the source is pointed at the persistent name. If the upload is also missing,
     * the source is left unchanged.
     */
    private void saveDBSourceFile(String fileResFromId, AbstractSource source, List<IQingFile> saveQingFiles)
            throws IOException {
        if (source instanceof IFileSavable) {
            String tempFilePathName = ((IFileSavable) source).getFileUrl();
            String displayName = ((IFileSavable) source).getFileName();
            IQingFileVisitor file = FileFactory.newFileVisitor(QingPersistentFileType.DATAMODELING_DS,
                    tempFilePathName);
            if (!file.exists()) {
                QingFileResourceInfo resourceInfo = new QingFileResourceInfo();
                resourceInfo.setDisplayName(displayName);
                resourceInfo.setFromId(fileResFromId);
                resourceInfo.setFromType(ResourceFromType.MACRO);
                IQingFile qingFile = FileFactory.newPersistentFile(qingContext, resourceInfo,
                        QingPersistentFileType.DATAMODELING_DS);

                IQingFileVisitor fileTemp = FileFactory.newFileVisitor(QingTempFileType.UPLOAD, tempFilePathName);
                if (fileTemp.exists()) {
                    FileFactory.copy(fileTemp, qingFile, true);
                    saveQingFiles.add(qingFile);

                    ((IFileSavable) source).setFileName(displayName);
                    ((IFileSavable) source).setFileUrl(qingFile.getName());
                }
            }
        }
    }

    /**
     * The caller must pass an IFileSavable source, because the cast fails otherwise. The file is
     * removed from persistent storage outside any database transaction.
     */
    private void deleteDBSourceFile(AbstractSource source) {
        String filePath = ((IFileSavable) source).getFileUrl();
        IQingFileUpdater fileUpdater = FileFactory.newFileUpdater(qingContext,
                QingPersistentFileType.DATAMODELING_DS, filePath);
        fileUpdater.delete();
    }

    /**
     * 对Name进行命名
     *
     * @param name
     * @return
     */
    private String addNameSuffix(String name) {
        // Increments a numeric suffix after the last underscore, or appends "_1". For example,
        // "db" becomes "db_1", "db_3" becomes "db_4", "db_007" becomes "db_8", and "db_x" becomes
        // "db_x_1". "_db" becomes "_db_1", because an underscore at index 0 does not count, and
        // "db_" becomes "db__1", because the empty suffix fails to parse.
        String newName = null;
        if (name.lastIndexOf("_") > 0) {
            String indexStr = name.substring(name.lastIndexOf("_") + 1, name.length());
            newName = name.substring(0, name.lastIndexOf("_"));
            try {
                Integer index = Integer.parseInt(indexStr);
                newName = newName + "_" + (++index);
            } catch (NumberFormatException e) {
                newName = name + "_1";
            }
        } else {
            newName = name + "_" + 1;
        }
        return newName;
    }

    /**
     * 经过多次、分别保存创建后，修复hashCode对应的Ref
     * @param dbConn
     */
    private void repairRefByHashCode(DBConnection dbConn) throws AbstractQingIntegratedException, SQLException {
        // Only shared connections take over dangling references.
        if (!dbConn.isShared()) {
            return;
        }
        String hashCode = dbConn.getDBHashCode();
        //有toID为"" 与当前RefInfo的hashCode相同
        List<DBRefInfo> dbRefInfos = getDBConnectionDao().loadDBRefInfoByHashCode(hashCode);
        for (DBRefInfo dbRefInfo : dbRefInfos) {
            String toId = dbRefInfo.getToId();
            // A reference is repointed when its target cannot be loaded, or when the target is
            // private and owned by another user. The update works by hash code, so it changes
            // every reference carrying that hash, not only the current one.
            DBConnectionPO dbPO = getDBConnectionDao().loadDBConnection(toId);
            if (dbPO == null || (!dbPO.isShared() && !dbPO.getCreatorId().equals(qingContext.getUserId()))) {
                getDBConnectionDao().updateRefToIdByHashCode(dbConn.getId(), hashCode);
            }
        }
    }

}
