package kd.bos.web.qing;

import static com.dornemex.bos.qing.test.TestHost.get;
import static com.dornemex.bos.qing.test.TestHost.param;
import static com.dornemex.bos.qing.test.TestHost.redirect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

public class SharedPageTest {

	@Test
	public void errorEntranceShowsDecodedMessage() throws Exception {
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
}
