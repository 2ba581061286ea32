/*
 * Static helpers for report import and export: splitting zip entry names, reading whole streams
 * into memory, opening and deleting temp files by name, making a suffixed name, and moving bytes
 * into a zip through an export temp file. writeBytesToExportTempFile and exportFile work as a
 * pair: the temp file name returned by the first is what the second looks up and copies into a new
 * zip entry.
 */
package kd.bos.mservice.extreport.imexport.util;

import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileVisitor;
import com.dornemex.bos.qing.filesystem.manager.model.AbstractQingFileType;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.bos.qing.util.IOUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ImExportUtil {
    /**
     * Splits on backslashes if any are present, else on slashes, else returns the name as one
     * part, so a name with both separators is split only on backslashes. Example: "a/b/c.xml"
     * gives [a, b, c.xml]. A null name throws NullPointerException.
     */
    public static String[] parseEntryNameToList(String zipEntryName) {
        String[] zipEntryPath = null;
        if (zipEntryName.contains("\\")) {
            zipEntryPath = zipEntryName.split("\\\\");
        } else if (zipEntryName.contains("/")) {
            zipEntryPath = zipEntryName.split("/");
        } else {
            zipEntryPath = new String[]{zipEntryName};
        }
        return zipEntryPath;
    }

    /**
     * Blank or null names are skipped instead of being passed to the file factory.
     */
    public static void deleteFile(String fileName, QingTempFileType fileType) {
        if (StringUtils.isBlank(fileName)) {
            return;
        }
        FileFactory.clearTempFile(fileType, fileName);
    }

    public static ByteArrayInputStream getInputStreamFromZipInputStream(InputStream inputStream) throws IOException {
        return new ByteArrayInputStream(parseInputStream2Bytes(inputStream));
    }

    /**
     * Reads until read returns -1 and keeps the whole stream in memory; the input stream is not
     * closed here.
     */
    public static byte[] parseInputStream2Bytes(InputStream inputStream) throws IOException {
        //TODO:目前使用ByteArrayOutputStream,如后期数据量过大,需改为temp file存储
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) > -1) {
            baos.write(buffer, 0, len);
        }
        baos.flush();
        return baos.toByteArray();
    }

    /**
     * Returns null when the factory gives no visitor; an open failure is logged and rethrown
     * wrapped.
     */
    public static InputStream getInputStreamByFileName(String filename, AbstractQingFileType fileType)
            throws IOException {
        IQingFileVisitor fileVisitor = FileFactory.newFileVisitor(fileType, filename);
        if (fileVisitor == null) {
            return null;
        }
        try {
            return fileVisitor.getInputStream();
        } catch (IOException e) {
            LogUtil.error("error:", e);
            throw new IOException(e);
        }
    }

    /**
     * Increments a numeric suffix after the last underscore, else appends _1. Examples: "rpt_2"
     * gives "rpt_3", "rpt_a" gives "rpt_a_1", "rpt" gives "rpt_1". An underscore at index 0 does
     * not count, so "_5" gives "_5_1".
     */
    public static String rename(String name) {
        String newName = null;
        if (name.lastIndexOf("_") > 0) {
            String indexStr = name.substring(name.lastIndexOf("_") + 1, name.length());
            newName = name.substring(0, name.lastIndexOf("_"));
            try {
                Integer index = Integer.parseInt(indexStr);
                newName = newName + "_" + ++index;
            } catch (NumberFormatException e) {
                newName = name + "_1";
            }
        } else {
            newName = name + "_1";
        }
        return newName;
    }




	public static String writeBytesToExportTempFile(byte[] bookBytes) throws IOException {
		IQingFile tempFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
		tempFile.write(new CopyWriteCall(new ByteArrayInputStream(bookBytes), false), true);
		return tempFile.getName();
	}

	public static void exportFile(ZipOutputStream zos, String exportFileName, String zipFilePath) throws IOException {
		InputStream is = null;
		try {
			IQingFileVisitor file = FileFactory.newFileVisitor(QingTempFileType.EXPORT, exportFileName);
			// A missing temp file adds no entry and raises no error; the entry stays open until
			// the next putNextEntry or the zip is closed.
			if (file.exists()) {
				zos.putNextEntry(new ZipEntry(zipFilePath));
				is = file.getInputStream();
				IOUtil.copy(is, zos);
				zos.flush();
			}
		} finally {
			// Only the file input stream is closed; the zip stream stays open for the caller.
			CloseUtil.close(is);
		}
	}
}
