/*
 * Exercises local persistent files under Updatable.QINGSTORAGE_PATH. It writes, reads and deletes
 * a file; it makes deletion fail and then removes the leftover through the failed-delete log; and
 * it checks that UpdateHelper moves old folders into the new layout and writes qing.version. The
 * upgrade test wipes the whole storage root first, so it must not run against storage whose
 * contents matter.
 */
package com.dornemex.bos.qing.filesystem.manager.localimpl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.filesystem.manager.ScheduleFailedManager;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingPersistentFileType;

class LocalPersistentQingFileTest {

	/**
	 * Whole file as UTF-8 text.
	 */
	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	void writeReadDelete() throws IOException {
		// Random name so repeated runs never meet an existing file.
		LocalPersistentQingFile file = new LocalPersistentQingFile(QingPersistentFileType.DATAMODELING_DS, UUID.randomUUID().toString());
		IQingFileWriter writer = file.createWriter();
		writer.getOutputStream().write("hello".getBytes("UTF-8"));
		writer.close(null);

		// A DATAMODELING_DS file lands in QingPersistent/dm-ds under its name.
		assertTrue(new File(Updatable.QINGSTORAGE_PATH + "QingPersistent/dm-ds/" + file.getName()).isFile());
		InputStream in = file.getInputStream();
		byte[] bytes = new byte[5];
		assertEquals(5, in.read(bytes));
		in.close();
		assertEquals("hello", new String(bytes, "UTF-8"));

		assertTrue(file.delete());
		assertFalse(file.exists());
		// A second delete of a missing file must return false.
		assertFalse(file.delete());
	}

	@Test
	void failedDeleteIsLoggedAndCleanedLater() throws IOException {
		String name = UUID.randomUUID().toString();
		LocalPersistentQingFile file = new LocalPersistentQingFile(QingPersistentFileType.DATAMODELING_DS, name);
		// A non-empty directory at the file's path makes delete fail.
		File blocked = new File(file.getFullPath());
		File inner = new File(blocked, "inner");
		blocked.mkdirs();
		inner.createNewFile();

		assertFalse(file.delete());
		File log = new File(Updatable.QINGSTORAGE_PATH + "deleteFailedLog.txt");
		// Each failed delete is logged as a line "false <folder> <name>" ending in a newline.
		assertTrue(read(log).contains("false dm-ds " + name + "\n"));

		// Once the directory is emptied, the scheduled cleanup must remove it and drop its log
		// line.
		inner.delete();
		new ScheduleFailedManager().cleanDeleteFailedFile();
		assertFalse(blocked.exists());
		assertFalse(read(log).contains(name));
	}

	@Test
	void upgradeMovesOldFoldersAndWritesVersion() throws IOException {
		String root = Updatable.QINGSTORAGE_PATH;
		// Removes the whole storage root so only the folders created below exist before the
		// upgrade.
		DirUtil.delFolder(root, null);
		new File(root + "user-upload").mkdirs();
		new File(root + "user-upload/a.txt").createNewFile();
		new File(root + "QingPersistent/data-extract").mkdirs();
		new File(root + "QingPersistent/data-extract/b.txt").createNewFile();
		new File(root + "old-temp").mkdirs();

		// Expected result: user-upload moves to dm-ds, data-extract moves to dm-qs, old-temp is
		// removed, and qing.version holds exactly the asserted bytes.
		new UpdateHelper().update();

		assertTrue(new File(root + "QingPersistent/dm-ds/a.txt").isFile());
		assertTrue(new File(root + "QingPersistent/dm-qs/b.txt").isFile());
		assertFalse(new File(root + "user-upload").exists());
		assertFalse(new File(root + "old-temp").exists());
		assertArrayEquals(new byte[] { 2, 0, 0, 0, 0, 0, 0, 0 }, Files.readAllBytes(new File(root + "qing.version").toPath()));
	}
}
