/*
 * Resolves storage paths against a configured root and creates missing directories.
 */
package com.dornemex.bos.qing.filesystem.manager.localimpl;

import com.dornemex.bos.qing.util.SystemPropertyUtil;

import java.io.File;

/**
 * 本地文件系统路径：以设置 qing.storage.root 为根（缺省为工作目录）
 */
public class FileSysUtil {

    private static final String STORAGE_ROOT_KEY = "qing.storage.root";

    public static String getAbsoluteFilePath(String relativePath) {
        String root = SystemPropertyUtil.getString(STORAGE_ROOT_KEY, System.getProperty("user.dir"));
        // No separator is inserted, so relativePath must start with one: root /data and
        // /QingStorage/a give /data/QingStorage/a.
        return new File(root).getAbsolutePath() + relativePath;
    }

    public static void createAbsolutePathDir(String absolutePath) {
        File dir = new File(absolutePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}
