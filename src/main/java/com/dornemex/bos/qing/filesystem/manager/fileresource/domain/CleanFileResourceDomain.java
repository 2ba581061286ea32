/*
 * Finds file-resource rows whose owning theme, publish entry or image-library entry is deleted or
 * has no row, and removes both the stored file and the row. asyncCleanTask runs this at most once
 * per account id for the life of the class and hands the work to a background pool with the
 * current context. cleanWork issues three queries in turn. clean loads each result into Model
 * objects, then deletes row by row, disk before database. Each row is handled on its own, so one
 * failure does not stop the rest.
 */
package com.dornemex.bos.qing.filesystem.manager.fileresource.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.filesystem.manager.localimpl.LocalPersistentQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.ResourceFromType;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.ThreadPoolManage;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class CleanFileResourceDomain {

    private QingContext qingContext;
    private IDBExcuter dbExcuter;
    private ITransactionManagement tx;

    public CleanFileResourceDomain(QingContext qingContext, IDBExcuter dbExcuter, ITransactionManagement tx) {
        this.qingContext = qingContext;
        this.dbExcuter = dbExcuter;
        this.tx = tx;
    }

    // 开启一个后台任务，每个账套只执行一次
    private static Set<String> IS_CLEANED_ACCOUNTIDS = new HashSet<String>();

    public void asyncCleanTask() {
        // The check and the add share one lock on the shared set, so concurrent calls for the same
        // account start only one task; the id is recorded before the task runs, so a run that
        // fails is not repeated.
        synchronized (IS_CLEANED_ACCOUNTIDS) {
            if (IS_CLEANED_ACCOUNTIDS.contains(qingContext.getAccountId())) {
                return;
            }
            IS_CLEANED_ACCOUNTIDS.add(qingContext.getAccountId());
        }

        CleanTask task = new CleanTask();
        ThreadPoolManage.excuteThreadWithContext(ThreadPoolManage.QingThreadPoolName.QING_RUN_IN_BACKGROUND_HANDLER,
                task, qingContext);
    }

    /**
     * Callable wrapper so cleanWork can be submitted to the pool; its result is always null.
     */
    class CleanTask implements Callable<Object> {
        @Override
        public Object call() throws Exception {
            cleanWork();
            return null;
        }
    }

    private void cleanWork() {
        // Theme files qualify when their theme is flagged deleted (FISDELETE '1') or, through the
        // left join, has no row at all.
        String cleanThemeFileSql = "SELECT FR.FID, FR.FFILENAME, FR.FFROMTYPE FROM T_QING_FILE_RESOURCE FR"
                + " LEFT JOIN T_QING_THEME TE ON FR.FFROMID = TE.FID"
                + " WHERE (FR.FFROMTYPE='THEME' or FR.FFROMTYPE='THEMESCHEDULE') AND (TE.FISDELETE = '1' or TE.FID IS NULL)" + " ORDER BY FR.FID";
        clean(cleanThemeFileSql);

        // 发布已不存在的 CARDTHUMBNAIL 和 PUBLISHED 文件
        String cleanPublishFileSql = "SELECT FR.FID, FR.FFILENAME, FR.FFROMTYPE FROM T_QING_FILE_RESOURCE FR"
                + " LEFT JOIN T_QING_PUBLISH PUB ON FR.FFROMID = PUB.FID"
                + " WHERE (FR.FFROMTYPE='CARDTHUMBNAIL' or FR.FFROMTYPE='PUBLISHED') AND PUB.FID IS NULL AND FR.FFROMID LIKE 'QingAnalysis-%'"
                + "ORDER BY FR.FID";

        // Publish-side files qualify only when no publish row matches and the source id starts
        // with QingAnalysis-, so other sources of the same two types are left alone.
        clean(cleanPublishFileSql);

        // Image-library files qualify when no image info row matches their source id.
        String cleanImageFileSql = "SELECT FR.FID, FR.FFILENAME, FR.FFROMTYPE FROM T_QING_FILE_RESOURCE FR"
                + " LEFT JOIN T_QING_IMGLIB_IMG_INFO IMG ON FR.FFROMID = IMG.FID"
                + " WHERE FR.FFROMTYPE='IMAGELIBRARY' AND IMG.FID IS NULL ORDER BY FR.FID";
        clean(cleanImageFileSql);
    }

    private void clean(String sql) {
        try {
            // All matching rows are read into memory before any deletion starts, so the deletes
            // below do not run while the result set is open.
            List<Model> list = dbExcuter.query(sql, new Object[] {}, new ResultHandler<List<Model>>() {

                @Override
                public List<Model> handle(ResultSet rs) throws SQLException {
                    List<Model> list = new ArrayList<Model>(10);
                    while (rs.next()) {
                        Model model = new Model();
                        model.setId(rs.getString("FID"));
                        model.setFileName(rs.getString("FFILENAME"));
                        model.setFromType(rs.getString("FFROMTYPE"));
                        list.add(model);
                    }
                    return list;
                }
            });

            for (Model model : list) {
                delete(model.getId(), model.getFromType(), model.getFileName());
            }
        } catch (Exception e) {
            // A failed query logs the statement and skips only this category; the other queries in
            // cleanWork still run.
            LogUtil.error("clean query error, sql:" + sql, e);
        }
    }

    private void delete(String id, String fromType, String fileName) {
        try {
            // The disk file goes first; if that throws, the row is kept and a later run finds it
            // again.
            deleteDisk(fromType, fileName);
            deleteDB(id);
        } catch (Exception e) {
            // Errors are logged per row, so the loop in clean moves on to the next row.
            LogUtil.error("delete error", e);
        }
    }

    private void deleteDisk(String fromType, String fileName) {
        // The stored from-type string is mapped to a persistent file type, which decides where the
        // LocalPersistentQingFile looks for the file.
        ResourceFromType resourceFromType = ResourceFromType.fromPersistance(fromType);
        QingPersistentFileType fileType = ResourceFromType.resourceFromTypeToFileType(resourceFromType);
        LocalPersistentQingFile localPersistentQingFile = new LocalPersistentQingFile(fileType, fileName);
        if (localPersistentQingFile.exists()) {
            localPersistentQingFile.delete();
        }
    }

    private void deleteDB(String id) throws AbstractQingIntegratedException, SQLException {
        try {
            // Each row delete opens its own required transaction scope; on either error type it is
            // marked for rollback and the exception rethrown, and end() runs in every case.
            tx.beginRequired();
            String sql = "DELETE FROM T_QING_FILE_RESOURCE WHERE FID=?";
            dbExcuter.execute(sql, new Object[] { id });
        } catch (AbstractQingIntegratedException e) {
            tx.markRollback();
            throw e;
        } catch (SQLException e) {
            tx.markRollback();
            throw e;
        } finally {
            tx.end();
        }
    }

    /**
     * Plain holder for the three columns each query selects.
     */
    private class Model {
        private String id;

        private String fileName;

        private String fromType;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFromType() {
            return fromType;
        }

        public void setFromType(String fromType) {
            this.fromType = fromType;
        }

    }

}
