/*
 * Moves the files kept under the old storage layout into the persistent directory and then clears
 * the storage root of everything else, raising the layout to version 1. Four legacy directories
 * are each moved into their own subfolder under QingPersistent. Each move renames the entries of
 * one legacy directory into its new folder. Cleanup then deletes every root entry except
 * QingPersistent and QingTemp. The moves must run before the cleanup, because the cleanup deletes
 * any directory still left at the root, including the legacy ones.
 */
package com.dornemex.bos.qing.filesystem.manager.localimpl.updater;

import com.dornemex.bos.qing.filesystem.manager.localimpl.DirUtil;
import com.dornemex.bos.qing.filesystem.manager.localimpl.Updatable;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;

import java.io.File;

/**
 * Both helper steps are static and work only from the storage root path that the base class
 * provides.
 */
public class FileUpdater1 extends Updatable{
    /**
     * 存储升级版本号
     */
    private static final long VERSION = 1l;

    /**
     * The order is fixed: archive the persistent data first, wipe the root second, and run the
     * base class's failed-delete cleanup last.
     */
    @Override
    public void update() {
        // 根目录下持久存储的内容, 归档入QingPersistent
        movePersistentFiles();
        // 根目录下除了QingPersistent和QingTemp, 其他的内容清理掉
        // 此操作放在最后一步
        cleanOldTemp();
        // 永远需要在updater最后执行
        super.cleanDeleteFailedFile();
    }

    /**
     * Passes this updater's version number to the base class.
     */
    public FileUpdater1() {
        super.setVersion(VERSION);
    }
    
    /**
     * 移动持久化文件
     */
    private static void movePersistentFiles() {
        String rootDirPath = QINGSTORAGE_PATH;

        // 数据建模上传文件
        String oldUploadPath = rootDirPath + Old.USER_UPLOAD_DIR;
        // Builds the target as root + "QingPersistent" + separator + the subfolder for the file
        // type, so each legacy directory gets its own folder under the persistent directory.
        String newUploadPath = rootDirPath + New.PERSISTENT_DIR + File.separator + QingPersistentFileType.DATAMODELING_DS.getSubFolder();
        movePersistentFile(oldUploadPath, newUploadPath);

        // 数据抽取文件
        String oldExtractPath = rootDirPath + Old.DATA_MODELING_DIR;
        String newExtractPath = rootDirPath + New.PERSISTENT_DIR + File.separator + QingPersistentFileType.DATAMODELING_QS.getSubFolder();
        movePersistentFile(oldExtractPath, newExtractPath);

        // 嵌入式发布文件
        String oldFormPath = rootDirPath + Old.FORM_STORE_DIR;
        String newFormPath = rootDirPath + New.PERSISTENT_DIR + File.separator + QingPersistentFileType.EMBEDDED_PUB_QS.getSubFolder();
        movePersistentFile(oldFormPath, newFormPath);
        
        // 样例数据
        String oldDemoPath = rootDirPath + Old.QING_DEMOS_DIR;
        // The demo folder keeps the same name, "qing_demos", but now sits inside QingPersistent
        // instead of at the root.
        String newDemoPath = rootDirPath + New.PERSISTENT_DIR + File.separator + New.QING_DEMO_DIR;
        movePersistentFile(oldDemoPath, newDemoPath);
    }
    
    /**
     * Does nothing when the old path is missing or is not a directory. Otherwise it moves each
     * direct child by renaming it into the new directory, so nothing is copied.
     */
    private static void movePersistentFile(String oldDirName, String newDirName) {
        File dir = new File(oldDirName);
        File newDir = new File(newDirName);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        // The target directory is created first so that the renames have somewhere to land. If the
        // directory already exists, nothing changes.
        newDir.mkdirs();
        File[] files = dir.listFiles();
        int movedNum = 0;
        for (File file : files) {
            String name = file.getName();
            if (file.renameTo(new File(newDirName + File.separator + name))) {
                movedNum++;
            }
        }
        // The old directory is deleted only when every entry was renamed. For example, if 2 of 3
        // entries move, then 2 != 3 and the old directory stays. An empty old directory gives 0 ==
        // 0, so it is removed.
        if (movedNum == files.length) {
            // 全部迁移完后删除原目录
            dir.delete();
        }
    }

    /**
     * 清理旧的不用的目录
     */
    private static void cleanOldTemp() {
        String rootDirPath = QINGSTORAGE_PATH;
        File rootDir = new File(rootDirPath);
        // A missing root means a fresh install with nothing to clean.
        if (!rootDir.exists()) {
            // 此时会是新装的环境
            return;
        }
        File[] files = rootDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                String fileName = file.getName();
                // 不是 QingPersistent 也不是 QingTemp, 直接删除
                if (!fileName.equals(New.PERSISTENT_DIR) && !fileName.equals(New.TEMP_DIR)) {
                    DirUtil.delFolder(rootDirPath + fileName, null);
                }
            } else {
                // 将根目录下的文件也删除
                file.delete();
            }
        }
    }

    /**
     * 一些常量
     */
    private static class Old {
        /**
         * 原数据建模上传文件路径
         */
        private static final String USER_UPLOAD_DIR = "user-upload";
        /**
         * 原数据抽取文件路径
         */
        private static final String DATA_MODELING_DIR = "data-modeling";
        /**
         * 原嵌入式发布文件路径
         */
        private static final String FORM_STORE_DIR = "form-store";
        /**
         * 原样例文件路径
         */
        private static final String QING_DEMOS_DIR = "qing_demos";
    }
    
    /**
     * Names the directories of the new layout. TEMP_DIR and PERSISTENT_DIR are also the only root
     * directories that cleanOldTemp keeps.
     */
    private static class New {
        /**
         * 新样例文件路径
         */
        private static final String QING_DEMO_DIR = "qing_demos";
        /**
         * 临时目录
         */
        /*package*/ static final String TEMP_DIR = "QingTemp";
        /**
         * 持久化目录
         */
        /*package*/ static final String PERSISTENT_DIR = "QingPersistent";
    }
    
}
