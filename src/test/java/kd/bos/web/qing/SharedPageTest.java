/*
 * Exercises the /qingshared endpoints. The error, remote-proxy and profiler entrances are followed
 * through their redirects and their landing pages checked by title, and the profiler download is
 * read back as a zip. Before the download, the profiler test writes its files under the directory
 * named by the qing.storage.root system property.
 */
package kd.bos.web.qing;

import static com.dornemex.bos.qing.test.TestHost.call;
import static com.dornemex.bos.qing.test.TestHost.get;
import static com.dornemex.bos.qing.test.TestHost.param;
import static com.dornemex.bos.qing.test.TestHost.redirect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;

public class SharedPageTest {

	@Test
	public void errorEntranceShowsDecodedMessage() throws Exception {
		// The message is URL-encoded and then Base64-encoded, and the Base64 text is URL-encoded
		// again for the query. The redirect must carry the plain text, so the endpoint has to undo
		// both inner layers.
		String encoded = Base64.getEncoder().encodeToString(
				URLEncoder.encode("数据源 a/b 不可用", "UTF-8").getBytes(StandardCharsets.UTF_8));
		String location = redirect("/qingshared/errorEntrance.do?errorCode=12&errorMessage="
				+ URLEncoder.encode(encoded, "UTF-8"));
		assertEquals("数据源 a/b 不可用", param(location, "errorMessage"));
		assertEquals("12", param(location, "errorCode"));
		assertTrue(get(location).contains("<title>error</title>"));
	}

	@Test
	public void remoteProxyCarriesEveryParameter() throws Exception {
		// %26 decodes to &, so target must arrive as the single value a&b rather than being split
		// into two parameters.
		String location = redirect("/qingshared/remoteProxy.do?target=a%26b&n=1");
		assertEquals("a&b", param(location, "target"));
		assertEquals("1", param(location, "n"));
		assertTrue(get(location).contains("<title>remote-proxy</title>"));
	}

	@Test
	public void profilerEntranceRedirectsToItsPage() throws Exception {
		String location = redirect("/qingshared/profilerEntrance.do");
		assertTrue(get(location).contains("<title>qing-profiler</title>"));
	}

	@Test
	public void profilerResultsDownloadAsOneZip() throws Exception {
		// If qing.storage.root is not set, the parent is null and File resolves "profiler" against
		// the working directory.
		File dir = new File(System.getProperty("qing.storage.root"), "profiler");
		dir.mkdirs();
		Files.write(new File(dir, "cpu.html").toPath(), "<html>cpu</html>".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "alloc.jfr").toPath(), new byte[] { 1, 2, 3 });
		Map<String, String> entries = new HashMap<String, String>();
		try (ZipInputStream zip = new ZipInputStream(call("GET", "/qingshared/downloadAsyncProfilerFile.do", null).getInputStream())) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// ZipInputStream.read returns -1 at the end of the current entry, so each buffer
				// holds exactly one file.
				for (int b; (b = zip.read()) >= 0;) {
					out.write(b);
				}
				// Contents are stored as Arrays.toString text so text and binary files compare as
				// plain strings.
				entries.put(entry.getName(), Arrays.toString(out.toByteArray()));
			}
		}
		// Exactly the two files written above are expected, so any other file left in that
		// directory fails this count.
		assertEquals(2, entries.size());
		assertEquals(Arrays.toString("<html>cpu</html>".getBytes(StandardCharsets.UTF_8)), entries.get("cpu.html"));
		assertEquals("[1, 2, 3]", entries.get("alloc.jfr"));
	}
}
