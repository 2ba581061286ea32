/*
 * Writes one local file through a lazily opened stream and, on a successful close, records the
 * file through FileResourceDomain.
 */
package com.dornemex.bos.qing.filesystem.manager.localimpl;

import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.fileresource.domain.FileResourceDomain;
import com.dornemex.bos.qing.filesystem.manager.model.QingFileResourceInfo;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 写本地文件；写入成功且有资源信息时登记文件资源
 */
public class LocalQingFileWriter implements IQingFileWriter {

    private FileResourceDomain fileResourceService;

    private QingFileResourceInfo fileResourceInfo;

    private String fullPath;

    private OutputStream outputStream;

    public LocalQingFileWriter(FileResourceDomain fileResourceService, QingFileResourceInfo fileResourceInfo, String fullPath) {
        this.fileResourceService = fileResourceService;
        this.fileResourceInfo = fileResourceInfo;
        this.fullPath = fullPath;
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // The stream opens on the first call and later calls return the same one; parent folders
        // are created first, and FileOutputStream truncates an existing file.
        if (outputStream == null) {
            File file = new File(fullPath);
            file.getParentFile().mkdirs();
            outputStream = new FileOutputStream(file);
        }
        return outputStream;
    }

    @Override
    public void close(Exception e) {
        CloseUtil.close(outputStream);
        // Because the field is cleared, a later getOutputStream call would reopen the file and
        // truncate it.
        outputStream = null;
        // Registration needs all three conditions: no error, a service and resource info; with a
        // null service, for example, the file is only closed.
        if (e == null && fileResourceService != null && fileResourceInfo != null) {
            try {
                fileResourceService.saveFileResource(fileResourceInfo, new File(fullPath).getName());
            } catch (Exception ex) {
                LogUtil.error("save file resource failed, file:" + fullPath, ex);
            }
        }
    }
}
