/*
 * Exercises the analysis upload, image-load and download endpoints over HTTP; upload sends one
 * hand-built multipart file part and parses the JSON reply. The first test checks four cases: an
 * image round-trips through upload and loadImg, text named .xlsx is refused with 3099003, a real
 * kds book is accepted, and a zero png size limit set by system property refuses the image. The
 * second test writes an export temp file directly and downloads it under a display name.
 */
package kd.bos.web.qing;

import static com.dornemex.bos.qing.test.TestHost.bytes;
import static com.dornemex.bos.qing.test.TestHost.call;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.test.TestHost;
import com.dornemex.cosmic.ctrl.kds.io.kds.BookToKds;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.util.KDSDataOutputStream;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class FileTransferTest {

	/**
	 * The eight-byte PNG signature followed by four more bytes. The array is compared byte for
	 * byte after loadImg, so the whole content must come back unchanged.
	 */
	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13 };

	private static JsonObject upload(String fileName, byte[] content) throws Exception {
		// The nanoTime suffix makes it unlikely that the boundary text occurs inside the file
		// bytes.
		String boundary = "qingBoundary" + System.nanoTime();
		HttpURLConnection connection = (HttpURLConnection) call("POST", "/qinganalysis/upload.do", null);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			// Part header lines end in CRLF, and a blank line separates them from the content. The
			// closing boundary below ends with "--".
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(content);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		return JsonParser.parseString(new String(bytes(connection), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	@Test
	public void uploadChecksContentAndSizeAndLoadImgStreamsTheFileBack() throws Exception {
		String name = upload("chart.png", PNG).get("data").getAsString();
		// The data value returned by upload is the stored file name, which loadImg takes to stream
		// the same bytes back.
		assertArrayEquals(PNG, bytes(call("GET", "/qinganalysis/loadImg.do?fileName=" + name, null)));

		// The content is comma-separated text, not a workbook, and the upload is refused even
		// though the name ends in .xlsx.
		assertEquals(3099003, upload("data.xlsx", "a,b\n1,2".getBytes(StandardCharsets.UTF_8)).get("errorCode").getAsInt());
		ByteArrayOutputStream kds = new ByteArrayOutputStream();
		new BookToKds().export(Book.Manager.getNewBook("R"), new KDSDataOutputStream(kds));
		// An empty book named R, exported to the kds format, is accepted.
		assertTrue(upload("R.kds", kds.toByteArray()).has("data"));

		// With the png size limit set to 0, even this twelve-byte file is expected to be refused
		// without data. The property is cleared in finally so the other tests keep the default
		// limit.
		System.setProperty("qing.uploadfile.maxsize.png", "0");
		try {
			JsonObject reply = upload("chart.png", PNG);
			assertEquals(-1, reply.get("errorCode").getAsInt());
			assertEquals(false, reply.has("data"));
		} finally {
			System.clearProperty("qing.uploadfile.maxsize.png");
		}
	}

	@Test
	public void downloadStreamsAnExportFile() throws Exception {
		byte[] content = "区域,金额\n华东,12".getBytes(StandardCharsets.UTF_8);
		IQingFile file = FileFactory.newTempFile(QingTempFileType.EXPORT);
		// The temp file is filled through a copy call from an in-memory stream; download must
		// return exactly these bytes under the display name given in the query.
		file.write(new CopyWriteCall(new ByteArrayInputStream(content), false), false);
		TestHost.root();
		HttpURLConnection connection = call("GET",
				"/qinganalysis/download.do?fileName=" + file.getName() + "&displayName=report.csv", null);
		assertEquals("attachment;filename=report.csv", connection.getHeaderField("Content-Disposition"));
		assertArrayEquals(content, bytes(connection));
	}
}
