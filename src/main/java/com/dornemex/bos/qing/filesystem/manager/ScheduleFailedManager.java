/*
 * Keeps a text log of files whose deletion failed and retries them later. logDeleteFailedFile
 * appends one line per failure and creates the log first if needed. cleanDeleteFailedFile replays
 * the log: it deletes each listed file under the QingTemp or QingPersistent folder, then rewrites
 * the log with only the lines that still failed. Both public methods take a lock created from the
 * log file name, so an append and a cleanup pass on the same log do not interleave. Lines are
 * written with the platform default charset and read back with the same default.
 */
package com.dornemex.bos.qing.filesystem.manager;

import com.dornemex.bos.qing.common.lock.ILock;
import com.dornemex.bos.qing.common.lock.LockFactory;
import com.dornemex.bos.qing.common.lock.QingLockRequireException;
import com.dornemex.bos.qing.filesystem.manager.localimpl.FileSysUtil;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * 清理失败的文件日志
 */
public class ScheduleFailedManager {

    /**
     * Storage root shared with the local file classes; the log and the QingTemp and QingPersistent
     * trees are all resolved against it.
     */
    private static final String dirName = FileSysUtil
            .getAbsoluteFilePath(File.separator + "QingStorage" + File.separator);
    // 日志文件
    private static final String fileName = "deleteFailedLog.txt";

    /**
     * 记录失败的文件
     * 
     * @param fileType
     * @param deleteFailedFileName
     */
    public void logDeleteFailedFile(AbstractQingFileType fileType, String deleteFailedFileName) {

        // The existence check and creation happen before the lock is taken; makeFile only logs its
        // errors, and the append stream below also creates the file if it is still absent, as long
        // as the directory exists.
        if (!checkDeleteFailedFile()) {
            makeFile();
        }

        ILock fileLock = LockFactory.createLock(fileName);
        try {
            fileLock.lock();
            FileOutputStream fileOutputStream = null;
            try {
                // One record per line as "isTemp subFolder fileName", for example "true reports
                // a.dat"; deleteSingleFile splits only on the first two spaces.
                String line = fileType.isTemp() + " " + fileType.getSubFolder() + " " + deleteFailedFileName;
                File file = new File(dirName + File.separator + fileName);
                // Append mode keeps earlier records, and each call adds exactly one
                // newline-terminated line.
                fileOutputStream = new FileOutputStream(file, true);
                fileOutputStream.write((line + "\n").getBytes());
            } finally {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            }
        } catch (IOException e) {
            // Failures are logged and swallowed, so the caller gets no signal that the record was
            // not written.
            LogUtil.error("关闭文件失败", e);
        } catch (QingLockRequireException e) {
            LogUtil.error("", e);
        } catch (InterruptedException e) {
            LogUtil.error("", e);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * 清理失败文件日志
     */
    public void cleanDeleteFailedFile() {

        ILock fileLock = LockFactory.createLock(fileName);
        try {
            fileLock.lock();
            // deleteFile runs while the lock is held, so an append through logDeleteFailedFile
            // cannot land between reading the log and replacing it.
            deleteFile();
        } catch (QingLockRequireException e) {
            LogUtil.error("", e);
        } catch (InterruptedException e) {
            LogUtil.error("", e);
        } finally {
            fileLock.unlock();
        }
    }

    /**
     * 检测记录是否被创建
     */
    private boolean checkDeleteFailedFile() {
        File directory = new File(dirName);

        // Returns true only when the storage directory exists and the log is a regular file; a
        // missing directory also leads to makeFile.
        if (directory.isDirectory()) {
            File file = new File(dirName + File.separator + fileName);// 日志文件
            if (file.isFile()) {// 文件是否存在
                return true;
            }
        }
        return false;
    }

    private void makeFile() {
        if (null != dirName && null != fileName) {
            File file = new File(dirName + File.separator + fileName);
            if (!file.isFile()) {
                try {
                    // createNewFile returns false when the file already exists or could not be
                    // made; either way the outcome is only logged.
                    if (!file.createNewFile()) {
                        LogUtil.error("无法创建日志文件");
                    }
                } catch (SecurityException e) {
                    LogUtil.error("创建文件权限不足" + e.getMessage());
                } catch (IOException e) {
                    LogUtil.error(e.getMessage());
                }
            }
        } else {
            LogUtil.error("文件夹或文件名为空LOG_FOLDER" + dirName + "fileName" + fileName);
        }
    }

    /**
     * 删除日志中的文件
     */
    private void deleteFile() {
        File file = new File(dirName + File.separator + fileName);
        // A missing or empty log ends the pass with nothing read or rewritten.
        if (!file.exists() || (file.exists() && file.length() == 0)) {// 文件是否存在
            return;
        }
        String line = null;// 用来存放读取到的每一行
        List<String> list = new ArrayList<String>();// 用来存放删除失败的文件信息
        FileInputStream inputStream = null;
        BufferedReader bufferedReader = null;
        FileOutputStream fileOutputStream = null;
        File tempFile = new File(dirName + File.separator + fileName + ".tmp");
        try {
            inputStream = new FileInputStream(file);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((line = bufferedReader.readLine()) != null) {// 按行读取文件内容
                // Blank lines are skipped, so they do not appear in the rewritten log.
                if (!line.equals("")) {
                    boolean deleted = deleteSingleFile(line);
                    if (!deleted) {
                        // Only lines whose file is still present after delete() are kept; with
                        // lines for a.dat (deleted) and b.dat (delete refused), the rewritten log
                        // holds just the b.dat line.
                        list.add(line);
                    }
                }
            }
            bufferedReader.close();
            inputStream.close();
            // 重新写入日志文件
            fileOutputStream = new FileOutputStream(tempFile);
            if (list.size() > 0) {
                for (String remainLogContent : list) {
                    fileOutputStream.write((remainLogContent + "\n").getBytes());
                }

            } else {
                // With no survivors an empty file is written, leaving an empty log that the next
                // pass skips at the size check.
                fileOutputStream.write(new byte[0]);
            }
            fileOutputStream.close();
            Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtil.close(bufferedReader);
            CloseUtil.close(inputStream);
            CloseUtil.close(fileOutputStream);
        }
    }

    /**
     * 删除单个文件
     * 
     * @param fileLine
     * @return
     */
    private boolean deleteSingleFile(String fileLine) {
        File failedFile = null;
        // Splitting into at most three parts keeps spaces inside the file name: "true reports my
        // a.dat" gives true, reports and "my a.dat".
        String[] splitResult = fileLine.trim().split(" ", 3);
        // Any first token other than true, ignoring case, selects the persistent tree.
        boolean isTempFile = Boolean.parseBoolean(splitResult[0]);
        String subFolderName = splitResult[1];
        String singleFileName = splitResult[2];
        if (isTempFile) {
            failedFile = new File(dirName + "QingTemp" + File.separator + subFolderName + File.separator + singleFileName);
        } else {
            failedFile = new File(dirName + "QingPersistent" + File.separator + subFolderName + File.separator
                    + singleFileName);
        }
        if (!failedFile.exists()) {
            // A file that is already gone counts as deleted, so its record is dropped from the
            // log.
            return true;
        }
        return failedFile.delete();
    }

}
