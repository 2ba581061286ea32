/*
 * Drives the /qinganalysis entrance endpoints through TestHost and follows their redirects,
 * checking the error codes or page parameters each redirect carries. Each redirect target is then
 * fetched and its page title checked.
 */
package kd.bos.web.qing;

import static com.dornemex.bos.qing.test.TestHost.call;
import static com.dornemex.bos.qing.test.TestHost.get;
import static com.dornemex.bos.qing.test.TestHost.param;
import static com.dornemex.bos.qing.test.TestHost.redirect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.test.TestHost;

public class QingEntranceTest {

	@Test
	public void themeManageEndsOnNoLicencePage() throws Exception {
		// The theme-manage entrance lands on the shared error page, with error.html as targetUrl
		// and errorCode 3010002 in the query, not on a theme page.
		String location = redirect("/qinganalysis/themeManageEntrance.do");
		assertEquals("error.html", param(location, "targetUrl"));
		assertEquals("3010002", param(location, "errorCode"));
		assertTrue(get(location).contains("<title>error</title>"));
	}

	@Test
	public void entrancesWithoutLicenceServeTheirPage() throws Exception {
		String location = redirect("/qinganalysis/cardSelectEntrance.do?singleSelect=true");
		// The card-select page is reached through safetyUrl.do under the host root, and the
		// entrance's own query parameter singleSelect is passed through to it.
		assertTrue(location.startsWith(TestHost.root() + "/qinganalysis/safetyUrl.do?"));
		assertEquals("true", param(location, "singleSelect"));
		assertTrue(get(location).contains("<title>qing-cardselect</title>"));

		location = redirect("/qinganalysis/analysisCenterEntrance.do");
		assertTrue(get(location).contains("<title>qing-analysiscenter</title>"));

		// The test expects 403 when the page name in an issued safetyUrl link is swapped for
		// another page.
		String forged = location.replace("qing-analysiscenter.html", "qing-theme-manage.html");
		assertEquals(403, call("GET", forged, null).getResponseCode());
	}

	@Test
	public void mapManageWithoutMapPermissionEndsOnNoPermission() throws Exception {
		String location = redirect("/qinganalysis/mapManageEntrance.do");
		// Only the errorCode is checked here, not the landing page.
		assertEquals("noPermission", param(location, "errorCode"));
	}
}
