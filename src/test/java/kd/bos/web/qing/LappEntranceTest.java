/*
 * Checks the light-app entrance. A home-page request for user 7 should redirect to the preview
 * entrance with a token. That token must be stored for the same user and app type, and the preview
 * page it leads to must be the light-app page. A request carrying the li parameter should end on
 * the error page instead.
 */
package kd.bos.web.qing;

import static com.dornemex.bos.qing.test.TestHost.get;
import static com.dornemex.bos.qing.test.TestHost.param;
import static com.dornemex.bos.qing.test.TestHost.redirect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.test.TestHost;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class LappEntranceTest {

	@Test
	public void homePageRedirectsWithStoredTokenToPreviewThatStreamsItsPage() throws Exception {
		String location = redirect("/qinganalysis/lappEntrance.do?qingLightAppHomePage=true&appType=yzj&userId=7");
		assertTrue(location.startsWith(TestHost.root() + "/qinganalysis/lappPreviewEntrance.do?appID=qing&"));
		assertEquals("yzj", param(location, "appType"));
		// Looks up the redirect's token together with its app type. The handler returns the first
		// user id, or null when no row matches, which then fails the equality check below.
		String user = DB.query(DBRoute.meta, "SELECT FUSERID FROM T_QING_LAPP_TOKEN WHERE FTOKEN = ? AND FAPPTYPE = ?",
				new Object[] { param(location, "token"), "yzj" }, new ResultSetHandler<String>() {
					@Override
					public String handle(ResultSet rs) throws SQLException {
						return rs.next() ? rs.getString(1) : null;
					}
				});
		assertEquals("7", user);
		assertTrue(get(location).contains("<title>qing-lightapp</title>"));
	}

	@Test
	public void licenceParameterEndsOnErrorPage() throws Exception {
		// analysisId and publishId are present too, yet the request is still expected to end on
		// error.html.
		String location = redirect("/qinganalysis/lappEntrance.do?li=bm90LWEta2V5&analysisId=a1&publishId=p1");
		assertEquals("error.html", param(location, "targetUrl"));
		assertTrue(get(location).contains("<title>error</title>"));
	}
}
