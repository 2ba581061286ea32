/*
 * Checks the service layer two ways: an HTTP GET to the dataModeling endpoint, and a direct
 * dispatcher call to getRuntimePublishInfo after one publish row is seeded in the meta database.
 * Each reply is parsed with Gson, and single fields are compared: the data payload, or the
 * presence of errorCode.
 */
package kd.bos.mservice.qing;

import static com.dornemex.bos.qing.test.TestHost.get;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.test.TestDB;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.DispatchServiceHelper;

public class QingServiceHttpTest {

	@Test
	public void servicePathReturnsServiceJson() throws Exception {
		JsonObject reply = JsonParser.parseString(
				get("/qing/dataModeling.do?method=loadAppNameByAppNumber&appNumber=qing")).getAsJsonObject();
		assertEquals("数据分析", reply.getAsJsonObject("data").get("appName").getAsString());

		// An unknown method name is expected to come back as a JSON body with an errorCode key,
		// not as a thrown exception; only the key's presence is checked.
		reply = JsonParser.parseString(get("/qing/dataModeling.do?method=noSuchMethod")).getAsJsonObject();
		assertEquals(true, reply.has("errorCode"));
	}

	@Test
	public void publishInfoOfStoredPublish() throws Exception {
		// Clearing first keeps rows from other tests out of the lookup for p1. The eight values
		// follow the column list in order, so FTARGETTYPE gets "6", FISPRESET gets "false" and
		// FANONYMOUS gets "true", which is read back as isAnonymousView.
		TestDB.clear("T_QING_PUBLISH");
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_PUBLISH (FID, FNAME, FSOURCE, FTAGID, FTARGETTYPE, FCARRYDATA, "
				+ "FISPRESET, FANONYMOUS) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "p1", "销售看板", "dashboard", "t1", "6", "true", "false", "true" });

		// The dispatcher returns a byte array, which is decoded as UTF-8 so the non-ASCII name
		// compares equal; the fields sit under the data member.
		JsonObject data = JsonParser.parseString(new String((byte[]) DispatchServiceHelper.invokeBOSService("qing",
				"QingService", "getRuntimePublishInfo", "p1"), StandardCharsets.UTF_8)).getAsJsonObject()
				.getAsJsonObject("data");
		assertEquals("销售看板", data.get("publishName").getAsString());
		assertEquals("dashboard", data.get("publishSourceType").getAsString());
		assertEquals("6", data.get("publishTargetType").getAsString());
		assertEquals("true", data.get("haveToCarryData").getAsString());
		assertEquals("t1", data.get("tagId").getAsString());
		assertEquals("true", data.get("isAnonymousView").getAsString());
	}
}
