/*
 * Deletes directory contents selectively and renames files, logging any failed rename.
 */
package com.dornemex.bos.qing.filesystem.manager.localimpl;

import com.dornemex.bos.qing.util.LogUtil;

import java.io.File;
import java.io.FileFilter;

public class DirUtil {

    /**
     * 删除目录下 filter 接受的内容（filter 为空时删除全部），目录空了则删除目录本身
     */
    public static void delFolder(String folderPath, FileFilter filter) {
        File folder = new File(folderPath);
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (filter == null || filter.accept(child)) {
                    if (child.isDirectory()) {
                        // A matched subdirectory is removed whole: the recursion passes a null
                        // filter, so the filter applies only at the top level.
                        delFolder(child.getPath(), null);
                    } else {
                        child.delete();
                    }
                }
            }
        }
        // If folderPath names a plain file, both listings return null, so that file itself is
        // deleted; failed deletes are ignored.
        String[] remaining = folder.list();
        if (remaining == null || remaining.length == 0) {
            folder.delete();
        }
    }

    public static boolean renameTo(File file, String newPath) {
        boolean renamed = file.renameTo(new File(newPath));
        // A failed rename is logged and reported through the return value, never thrown.
        if (!renamed) {
            LogUtil.error("rename dir failed, from:" + file.getPath() + " to:" + newPath);
        }
        return renamed;
    }
}
