/*
 * Hands out files as interfaces: each factory method wraps a local implementation, either
 * persistent or the nested temp kind, in the private QingFile adapter. That adapter implements all
 * three file interfaces and forwards to the wrapped AbstractQingFile. Persistent files created
 * here also receive resource info and, when an IDBSupportStrategy is registered, a
 * FileResourceDomain. copy pipes one file's stream into another through CopyWriteCall, and the
 * clear methods delete files made by this factory.
 */
package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.IDBSupportStrategy;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileUpdater;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.fileresource.domain.FileResourceDomain;
import com.dornemex.bos.qing.filesystem.manager.localimpl.AbstractLocalQingFile;
import com.dornemex.bos.qing.filesystem.manager.localimpl.LocalPersistentQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.CloseUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

/**
 * 文件的统一入口：持久化文件与临时文件的访问、复制、删除
 */
public class FileFactory {

    public static IQingFileVisitor newFileVisitor(QingPersistentFileType fileType, String fileName) {
        return new QingFile(new LocalPersistentQingFile(fileType, fileName));
    }

    public static IQingFileVisitor newFileVisitor(QingTempFileType fileType, String fileName) {
        return new QingFile(new LocalTempQingFile(fileType, fileName));
    }

    /**
     * Routes on the runtime type: anything that is not a QingTempFileType, null included, takes
     * the persistent branch, so any other subclass fails there with ClassCastException.
     */
    public static IQingFileVisitor newFileVisitor(AbstractQingFileType fileType, String fileName) {
        if (fileType instanceof QingTempFileType) {
            return newFileVisitor((QingTempFileType) fileType, fileName);
        }
        return newFileVisitor((QingPersistentFileType) fileType, fileName);
    }

    /**
     * 新的临时文件，名称唯一
     */
    public static IQingFile newTempFile(QingTempFileType fileType) {
        return new QingFile(new LocalTempQingFile(fileType, UUID.randomUUID().toString()));
    }

    /**
     * 新的持久化文件，名称唯一；写完后登记文件资源（有数据库策略时）
     */
    public static IQingFile newPersistentFile(QingContext qingContext, QingFileResourceInfo resourceInfo,
            QingPersistentFileType fileType) {
        // Both fields are set on the file object directly before wrapping, because the adapter
        // offers no way to set them later.
        LocalPersistentQingFile file = new LocalPersistentQingFile(fileType, UUID.randomUUID().toString());
        file._fileResourceInfo = resourceInfo;
        IDBSupportStrategy dbStrategy = CustomStrategyRegistrar.getStrategy(IDBSupportStrategy.class);
        // With no strategy registered, the service field stays null and no FileResourceDomain is
        // built.
        if (dbStrategy != null) {
            file._fileResourceService = new FileResourceDomain(dbStrategy.getDBExecutor(), dbStrategy.getTx());
        }
        return new QingFile(file);
    }

    public static IQingFileUpdater newFileUpdater(QingContext qingContext, QingPersistentFileType fileType,
            String fileName) {
        return new QingFile(new LocalPersistentQingFile(fileType, fileName));
    }

    /**
     * 把 from 的内容写入 to；overwrite 为 false 时 to 已存在则失败
     */
    public static void copy(IQingFileVisitor from, IQingFile to, boolean overwrite) throws IOException {
        // The source stream is opened before write runs its overwrite check, so it is opened even
        // when write then fails.
        InputStream in = from.getInputStream();
        try {
            // keepInputOpen is true because this method owns the stream and closes it exactly once
            // in the finally block, including on failure.
            to.write(new CopyWriteCall(in, true), overwrite);
        } finally {
            CloseUtil.close(in);
        }
    }

    /**
     * Null is ignored; the cast needs a file created by this factory, and any other IQingFile
     * implementation throws ClassCastException.
     */
    public static void clearFile(IQingFile file) {
        if (file != null) {
            ((QingFile) file).delete();
        }
    }

    public static void clearTempFile(QingTempFileType fileType, String fileName) {
        new LocalTempQingFile(fileType, fileName).delete();
    }

    /**
     * Every element must likewise be a QingFile from this factory; the deletion results are
     * discarded.
     */
    public static void clearFile(List<IQingFile> files) {
        for (IQingFile file : files) {
            ((QingFile) file).delete();
        }
    }

    /**
     * One object serves all three interfaces, so a file obtained as an IQingFile can be cast back
     * to reach delete, as clearFile does.
     */
    private static class QingFile implements IQingFile, IQingFileVisitor, IQingFileUpdater {

        private AbstractQingFile file;

        QingFile(AbstractQingFile file) {
            this.file = file;
        }

        public String getName() {
            return file.getName();
        }

        public boolean exists() {
            return file.exists();
        }

        public IQingFileWriter createWriter() {
            return file.createWriter();
        }

        public void write(CopyWriteCall call, boolean overwrite) throws IOException {
            // Example: with overwrite false and an existing file, this throws before any writer is
            // created, so nothing is truncated.
            if (!overwrite && file.exists()) {
                throw new IOException("file exists: " + file.getPath());
            }
            IQingFileWriter writer = file.createWriter();
            try {
                call.call(writer.getOutputStream());
                // close(null) tells the writer the write succeeded and close(e) tells it the write
                // failed, so the writer can act only on complete writes; the exception is rethrown
                // afterwards.
                writer.close(null);
            } catch (IOException e) {
                writer.close(e);
                throw e;
            }
        }

        public InputStream getInputStream() throws FileNotFoundException {
            return file.getInputStream();
        }

        public boolean delete() {
            return file.delete();
        }
    }

    /**
     * 本地临时文件：QingStorage/QingTemp/[子目录]/[文件名]
     */
    private static class LocalTempQingFile extends AbstractLocalQingFile {

        LocalTempQingFile(QingTempFileType fileType, String fileName) {
            super(fileType, fileName);
        }

        @Override
        public String getRootDir() {
            // Root folder name for temp files, the counterpart of QingPersistent in
            // LocalPersistentQingFile.
            return "QingTemp";
        }
    }
}
