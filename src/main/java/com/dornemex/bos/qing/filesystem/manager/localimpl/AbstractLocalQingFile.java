/*
 * Base for files kept on local disk under the QingStorage root, with each concrete type choosing
 * its own subfolder through getRootDir. Loading the class creates the storage root and runs
 * UpdateHelper once. Each constructor then builds and creates the type's directory and binds the
 * file field to the full path. Existence, length, timestamps and streams all go through that
 * field, and the read methods throw FileNotFoundException when the file is absent. A failed delete
 * is recorded through ScheduleFailedManager so a later cleanup can retry it.
 */
package com.dornemex.bos.qing.filesystem.manager.localimpl;

import com.dornemex.bos.qing.filesystem.manager.AbstractQingFile;
import com.dornemex.bos.qing.filesystem.manager.ScheduleFailedManager;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.stream.LocalFileQingInputStream;
import com.dornemex.bos.qing.filesystem.stream.QingInputStream;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public abstract class AbstractLocalQingFile extends AbstractQingFile {

    /**
     * 当前文件类型根目录的绝对路径
     */
    protected String DIRECTORY_PATH = null;

    private static void createRootDir() {
        String tempDirPath = FileSysUtil.getAbsoluteFilePath(File.separator + "QingStorage" + File.separator);
        File tempDir = new File(tempDirPath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
    }

	static {
		// Runs once, when the class is first loaded and before any instance is built: the root is
		// created first, then UpdateHelper.update is called.
		createRootDir();

		UpdateHelper updateHelper = new UpdateHelper();
		updateHelper.update();
	}

    protected File file;

    public AbstractLocalQingFile(AbstractQingFileType fileType) {
        super(fileType);
        // 创建根目录 ./QingStorage/[getRootDir()]/
        DIRECTORY_PATH = FileSysUtil.getAbsoluteFilePath(File.separator + "QingStorage" + File.separator + getRootDir() + File.separator);
        // getRootDir is called from the constructor, so a subclass must return it without relying
        // on its own instance fields, which are not yet set at this point.
        FileSysUtil.createAbsolutePathDir(DIRECTORY_PATH);
		file = new File(getFullPath());
    }
    
    protected AbstractLocalQingFile(AbstractQingFileType fileType, String name) {
        super(fileType, name);
        // 创建根目录 ./QingStorage/[getRootDir()]/
        DIRECTORY_PATH = FileSysUtil.getAbsoluteFilePath(File.separator + "QingStorage" + File.separator + getRootDir() + File.separator);
        FileSysUtil.createAbsolutePathDir(DIRECTORY_PATH);
        file = new File(getFullPath());
    }

    /**
     * 不同类型的 FileSystem 有不同的绝对根目录
     */
    public abstract String getRootDir();
    
    public String getFullPath() {
    	return getFullPath(getPath());
    }

	/**
	 * 返回文件的完整路径，磁盘存储时用到
	 */
	public String getFullPath(String filePath) {
		return checkPath(DIRECTORY_PATH + filePath);
	}

	private String checkPath(String path) {
		// Every "../" becomes "#": for example "a/../b.dat" turns into "a/#b.dat".
		return path.replace("../", "#");// 防止用 ../ 跳出当前目录
	}

	@Override
	public boolean exists() {
		// A null or blank name counts as absent without touching the disk.
		if(this.getName() == null || ("".equals(this.getName().trim()))) {
			return false;
		}
		// file is set to null after a successful delete, so the object reports absent from then
		// on.
		if(file == null) {
			return false;
		}
		return file.exists();
	}

	@Override
	public long getLength() throws FileNotFoundException {
		if (!exists()) {
			throw new FileNotFoundException(getPath());
		}
		return file.length();
	}
	
	@Override
	public long getLastModifiedTimes() throws FileNotFoundException {
		if (!exists()) {
			throw new FileNotFoundException(getPath());
		}
		return file.lastModified();
	}

	@Override
	public File getLocalFileSystemFile() throws FileNotFoundException {
		if (!exists()) {
			throw new FileNotFoundException(getPath());
		}
		return file;
	}

	@Override
	public String getLocalFullPath() throws IOException {
		if (!exists()) {
			throw new FileNotFoundException(getPath());
		}

		return file.getCanonicalPath();
	}

	@Override
	protected boolean doCreateNewFile() throws IOException {
		// Missing parent folders are created first; createNewFile then returns false if the file
		// already exists.
		File parentFile = file.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
		}
		return file.createNewFile();
	}

	/**
	 * 删除文件，删除失败时记入失败日志，以便之后再次清理
	 * 
	 * @return 是否删除成功
	 */
	@Override
	protected boolean doDelete() {
		if (exists() ) {
			if (file.delete()) {
				// Clearing the field makes exists() and every read method treat this object as
				// deleted.
				file = null;
				return true;
			} else {
				LogUtil.error("delete file fail, fileName:" + file.getPath());
				// 记入日志文件
				ScheduleFailedManager scheduleFailedManager = new ScheduleFailedManager();
				// Only the last name component is logged; the subfolder and the temp-or-persistent
				// choice come from the file type when the log is replayed.
				scheduleFailedManager.logDeleteFailedFile(_fileType, file.getName());
			}
		} else if(file != null){
			LogUtil.error("delete file is not exists, fileName:" + file.getPath());
		}
		return false;
	}

	@Override
	public QingInputStream getInputStream() throws FileNotFoundException {
		if (!exists()) {
			throw new FileNotFoundException(getPath());
		}
		return new QingInputStream(file.length(), new LocalFileQingInputStream(file));
	}

	@Override
	protected IQingFileWriter doCreateWriter() {
		return new LocalQingFileWriter(_fileResourceService, _fileResourceInfo, getFullPath());
	}

}
