/*
 * Follows the report-management entrance through its redirect and expects a location carrying
 * error code 3010005 and app id qing_rpt. It then fetches that location to confirm the error page
 * is served.
 */
package kd.bos.web.extreport;

import static com.dornemex.bos.qing.test.TestHost.get;
import static com.dornemex.bos.qing.test.TestHost.param;
import static com.dornemex.bos.qing.test.TestHost.redirect;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ExtReportEntranceTest {

	@Test
	public void reportManageEndsOnReportNoLicencePage() throws Exception {
		String location = redirect("/extreport/extReportManageEntrance.do");
		assertEquals("3010005", param(location, "errorCode"));
		assertEquals("qing_rpt", param(location, "appID"));
		assertTrue(get(location).contains("<title>error</title>"));
	}
}
