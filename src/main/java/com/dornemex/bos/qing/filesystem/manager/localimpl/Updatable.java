/*
 * Base for storage update steps: a subclass sets a version and implements update, and updateToken
 * writes that version as an eight-byte token file in the storage root, replacing any previous one.
 * cleanDeleteFailedFile lets an update step replay the failed-deletion log.
 */
package com.dornemex.bos.qing.filesystem.manager.localimpl;

import com.dornemex.bos.qing.filesystem.manager.ScheduleFailedManager;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class Updatable {

	private static final String TOKEN_PATH = "qing.version";

	protected long version;

	protected static String QINGSTORAGE_PATH = FileSysUtil
			.getAbsoluteFilePath(File.separator + "QingStorage" + File.separator);

	protected static final String PERSISTENTDIR = "QingPersistent";
	protected final static String TEMPDIR = "QingTemp";

	public abstract void update();
	
	/**
	 * 清理之前删除失败的文件的记录
	 */
	public void cleanDeleteFailedFile(){
	    ScheduleFailedManager scheduleFailedManager = new ScheduleFailedManager();
	    scheduleFailedManager.cleanDeleteFailedFile();
	}

	public void updateToken() {
		FileOutputStream fos = null;

		File fileDir = new File(QINGSTORAGE_PATH);
		fileDir.mkdirs();

		String tokenPath = QINGSTORAGE_PATH + TOKEN_PATH;
		File tokenFile = new File(tokenPath);
		// The old token is removed and a fresh file written, so a successful write leaves exactly
		// the eight version bytes.
		if(tokenFile.exists()) {
			tokenFile.delete();
		}
		try {
			tokenFile.createNewFile();
			// The long is stored lowest byte first: version 2 becomes bytes 02 00 00 00 00 00 00
			// 00.
			byte[] buffer = longToByteArr(version);
			fos = new FileOutputStream(tokenFile);
			fos.write(buffer);
		} catch (IOException e) {
			LogUtil.error("update fs version token failed", e);
		} finally {
			CloseUtil.close(fos);
		}
	}

	/**
	 * 由子类设置版本号
	 */
	protected void setVersion(long version) {
		this.version = version;
	}

	private byte[] longToByteArr(long value) {
		byte[] arr = new byte[8];
		for (int i = 0; i < 8; i++) {
			arr[i] = (byte) (value & 0xFF);
			value = value >> 8;
		}

		return arr;
	}

}
