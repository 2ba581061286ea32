/*
 * Local file that differs from its base class only by naming QingPersistent as its root directory.
 */
package com.dornemex.bos.qing.filesystem.manager.localimpl;

import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;

/**
 * 本地持久化文件：QingStorage/QingPersistent/[子目录]/[文件名]
 */
public class LocalPersistentQingFile extends AbstractLocalQingFile {

    private static final String ROOT_DIR = "QingPersistent";

    /**
     * The parameter type restricts fileType to persistent types at compile time.
     */
    public LocalPersistentQingFile(QingPersistentFileType fileType, String fileName) {
        super(fileType, fileName);
    }

    @Override
    public String getRootDir() {
        return ROOT_DIR;
    }
}
