/*
 * Base for a stored file: the file type supplies the subfolder, the name completes the path, and
 * subclasses supply the storage through the abstract methods. The public delete and createWriter
 * methods just forward to the protected doDelete and doCreateWriter hooks. The two resource fields
 * stay null unless code in the same package sets them, as FileFactory.newPersistentFile does.
 */
package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.fileresource.domain.FileResourceDomain;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.filesystem.stream.QingInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

/**
 * 轻分析文件：类型决定子目录，名称在子目录下唯一
 */
public abstract class AbstractQingFile {

    protected AbstractQingFileType _fileType;

    /**
     * 持久化文件写完后登记文件资源；为空时不登记
     */
    protected FileResourceDomain _fileResourceService;

    protected QingFileResourceInfo _fileResourceInfo;

    private String name;

    /**
     * 新文件，生成唯一的文件名
     */
    public AbstractQingFile(AbstractQingFileType fileType) {
        // A random UUID string becomes the name, so two new files of one type do not collide in
        // practice.
        this(fileType, UUID.randomUUID().toString());
    }

    public AbstractQingFile(AbstractQingFileType fileType, String name) {
        this._fileType = fileType;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * 相对于文件系统根目录的路径：子目录/文件名
     */
    public String getPath() {
        // Example: subfolder theme and name abc give theme/abc on Unix; the result carries no
        // storage root in front.
        return _fileType.getSubFolder() + File.separator + name;
    }

    public abstract boolean exists();

    public abstract long getLength() throws FileNotFoundException;

    public abstract long getLastModifiedTimes() throws FileNotFoundException;

    public abstract File getLocalFileSystemFile() throws FileNotFoundException;

    public abstract String getLocalFullPath() throws IOException;

    public abstract QingInputStream getInputStream() throws FileNotFoundException;

    protected abstract boolean doCreateNewFile() throws IOException;

    protected abstract boolean doDelete();

    protected abstract IQingFileWriter doCreateWriter();

    public boolean delete() {
        return doDelete();
    }

    public IQingFileWriter createWriter() {
        return doCreateWriter();
    }
}
