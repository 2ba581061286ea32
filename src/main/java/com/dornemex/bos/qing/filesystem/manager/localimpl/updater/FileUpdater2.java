/*
 * Migrates a persistent storage folder as the version 2 update step by renaming three known child
 * directories in place. The constructor registers the version with the parent Updatable, and
 * update() delegates to renameDir(). renameDir() builds the root from the inherited storage path,
 * walks its direct children and maps each old name in OriginDirs to its new name in CurrentDirs
 * through DirUtil.renameTo. The parent's cleanup of failed deletions runs after the renames.
 */
package com.dornemex.bos.qing.filesystem.manager.localimpl.updater;

import com.dornemex.bos.qing.filesystem.manager.localimpl.DirUtil;
import com.dornemex.bos.qing.filesystem.manager.localimpl.Updatable;

import java.io.File;

/**
 * Version 2 renames the folders under QingPersistent to the short names in CurrentDirs.
 */
public class FileUpdater2 extends Updatable{

    private static final long VERSION = 2l;

    /**
     * Old folder names; an explicit branch in renameDir pairs each with its new name, not the
     * ordinal.
     */
    private enum OriginDirs {
        /**
         * 原数据抽取文件夹路径
         */
        EXTRACTDATA("data-extract"),
        /**
         * 原嵌入式发布文件夹路径
         */
        FROMSTORE("form-store"),
        /**
         * 原数据建模上传文件夹路径
         */
        USERUPLOAD("user-upload");
        private String dirName;

        OriginDirs(String dirName) {
            this.dirName = dirName;
        }

        public String getDirName() {
            return dirName;
        }
    }

    private enum CurrentDirs {
        /**
         * 新数据抽取文件夹路径
         */
        DATAMODELING_QS("dm-qs"),
        /**
         * 新嵌入式发布文件夹路径
         */
        EMBEDDED_PUBLISH_QS("embd-pub-qs"),
        /**
         * 新数据建模上传文件夹路径
         */
        DATAMODELING_DS("dm-ds");
        private String dirName;

        CurrentDirs(String dirName) {
            this.dirName = dirName;
        }

        public String getDirName() {
            return dirName;
        }
    }

    public FileUpdater2() {
        super.setVersion(VERSION);
    }

    @Override
    public void update() {
        // 重命名文件夹
        renameDir();
    }

    /**
     * 将持久化目录下的旧文件夹重命名为新名称
     */
    private void renameDir() {
        // The trailing separator lets a new name be appended directly.
        String rootPath = QINGSTORAGE_PATH + PERSISTENTDIR + File.separator;
        File rootDir = new File(rootPath);
        // A missing root, or one that is not a directory, skips both the renames and the cleanup
        // call.
        if (rootDir.exists() && rootDir.isDirectory()) {
            File[] childDirs = rootDir.listFiles();
            for (File childDir : childDirs) {
                // Names must match exactly and case-sensitively; children with any other name are
                // left as they are.
                String dirName = childDir.getName();
                // 重命名成整体的格式
                if (dirName.equals(OriginDirs.EXTRACTDATA.getDirName())) {
                    // Example: root + "data-extract" is renamed to root + "dm-qs".
                    String newPath = rootPath + CurrentDirs.DATAMODELING_QS.getDirName();
                    DirUtil.renameTo(childDir, newPath);
                }
                if (dirName.equals(OriginDirs.FROMSTORE.getDirName())) {
                    String newPath = rootPath + CurrentDirs.EMBEDDED_PUBLISH_QS.getDirName();
                    DirUtil.renameTo(childDir, newPath);
                }
                if (dirName.equals(OriginDirs.USERUPLOAD.getDirName())) {
                    String newPath = rootPath + CurrentDirs.DATAMODELING_DS.getDirName();
                    DirUtil.renameTo(childDir, newPath);
                }
            }
            // 永远需要在updater最后执行
            super.cleanDeleteFailedFile();
        }
    }
}
