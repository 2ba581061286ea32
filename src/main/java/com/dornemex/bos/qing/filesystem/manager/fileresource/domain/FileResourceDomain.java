/*
 * Inserts one T_QING_FILE_RESOURCE row per call inside a required transaction and returns the
 * generated id.
 */
package com.dornemex.bos.qing.filesystem.manager.fileresource.domain;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;

import java.sql.SQLException;

/**
 * Records a written persistent file in T_QING_FILE_RESOURCE, the table CleanFileResourceDomain
 * reads back.
 */
public class FileResourceDomain {

    private static final String TABLE_NAME = "T_QING_FILE_RESOURCE";

    private IDBExcuter dbExcuter;
    private ITransactionManagement tx;

    public FileResourceDomain(IDBExcuter dbExcuter, ITransactionManagement tx) {
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    /**
     * fileName is stored as FFILENAME exactly as given; LocalQingFileWriter passes the bare name
     * without directories.
     */
    public String saveFileResource(QingFileResourceInfo resourceInfo, String fileName) throws AbstractQingIntegratedException, SQLException {
        try {
            tx.beginRequired();
            String id = dbExcuter.genStringId(TABLE_NAME);
            String sql = "INSERT INTO T_QING_FILE_RESOURCE (FID, FFILENAME, FDISPLAYNAME, FFROMTYPE, FFROMID) VALUES (?,?,?,?,?)";
            // A null fromType becomes a null FFROMTYPE; otherwise the enum name, such as THEME, is
            // stored.
            String fromType = resourceInfo.getFromType() == null ? null : resourceInfo.getFromType().name();
            dbExcuter.execute(sql, new Object[] { id, fileName, resourceInfo.getDisplayName(), fromType, resourceInfo.getFromId() });
            return id;
        } catch (AbstractQingIntegratedException | SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }
}
