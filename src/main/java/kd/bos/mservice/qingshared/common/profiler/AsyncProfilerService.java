/*
 * Zips every regular file directly inside the profiler directory into an in-memory archive and
 * returns its bytes; subdirectories are skipped and params is not read.
 */
package kd.bos.mservice.qingshared.common.profiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.dornemex.bos.qing.filesystem.manager.localimpl.FileSysUtil;
import com.dornemex.bos.qing.util.SystemPropertyUtil;

/**
 * 异步性能分析结果：设置 qing.profiler.dir（缺省为存储根目录下的 profiler）中的结果文件打包为 zip
 */
public class AsyncProfilerService {

	public byte[] loadAsyncProfilerResult(Map<String, String> params) throws IOException {
		File dir = new File(SystemPropertyUtil.getString("qing.profiler.dir",
				FileSysUtil.getAbsoluteFilePath(File.separator + "profiler")));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			File[] files = dir.listFiles();
			// listFiles returns null when the directory is missing or is not a directory, which
			// yields a valid but empty zip.
			if (files != null) {
				for (File file : files) {
					if (file.isFile()) {
						zip.putNextEntry(new ZipEntry(file.getName()));
						Files.copy(file.toPath(), zip);
						zip.closeEntry();
					}
				}
			}
		}
		// Read only after try-with-resources has closed the zip stream, which writes the archive's
		// central directory.
		return bytes.toByteArray();
	}
}
