/*
 * Drives the data-modeling service through its reflective entry point the way a request would:
 * each call passes a parameter map and a context for user 7, and the byte-array reply is parsed as
 * UTF-8 JSON. Setup runs initialization and seeds one permission row for that user. One test
 * checks the successful answers of several methods. The other expects both dmo methods to report
 * error code 2004202.
 */
package kd.bos.mservice.qing.subject;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.common.init.QingInitializeHelper;
import com.dornemex.bos.qing.test.TestDB;
import com.dornemex.bos.qing.util.MethodInvokeUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class SubjectModelingServiceTest {

	/**
	 * A single data source named s1 of MySQL type; the entity JSON below points at it by that name
	 * in its source field.
	 */
	private static final String DB_SOURCE = "{\"type\":\"DBSource\",\"name\":\"s1\",\"dbType\":\"MYSQL\"}";

	@BeforeAll
	public static void init() {
		QingInitializeHelper.initializeOnStart();
		// Clearing the table first leaves the seeded row as the only permission row, so reruns do
		// not add duplicates.
		TestDB.clear("t_perm_userperm");
		// The user id in this row is the same "7" that call sets on the context.
		DB.execute(DBRoute.meta, "INSERT INTO t_perm_userperm VALUES (?,?,?,?)",
				new Object[] { "7", "qing", "qing_dbcenter", "47150e89000000ac" });
	}

	@Test
	public void eachMethodAnswersItsJson() throws Exception {
		assertEquals("数据分析", call("loadAppNameByAppNumber", "appNumber", "qing").getAsJsonObject("data").get("appName").getAsString());
		// An unknown app number still returns a data object, with a fixed fallback name in appName
		// instead of an error code.
		assertEquals("应用不存在", call("loadAppNameByAppNumber", "appNumber", "nosuch").getAsJsonObject("data").get("appName").getAsString());
		assertEquals(true, call("checkERPCloudMDDPermission").get("data").getAsBoolean());
		assertEquals(true, call("checkDBCenterPermission").get("data").getAsBoolean());
		assertEquals("POSTGRESQL", call("getDBCenterAppDBType", "appNumber", "qing").get("data").getAsString());
		// The entity's source s1 matches the one source passed in the sources list. Its property
		// path a.b.name walks two references deep, and the expected answer for this input is true.
		assertEquals(true, call("checkMysqlMoreThan61Tables", "entities",
				"{\"entities\":[{\"name\":\"e\",\"source\":\"s1\",\"properties\":[{\"name\":\"a.b.name\"}]}]}",
				"sources", "{\"sources\":[" + DB_SOURCE + "]}").get("data").getAsBoolean());
		// The expected title is the alias given in the entity JSON, not the table name t_material.
		assertEquals("物料", call("getEntityTitle", "entity", "{\"name\":\"t_material\",\"alias\":\"物料\"}",
				"source", DB_SOURCE).get("data").getAsString());
	}

	@Test
	public void dmoMethodsWithoutUrlAreNotConfigured() throws Exception {
		assertEquals(2004202, call("checkDmoPermission").get("errorCode").getAsInt());
		assertEquals(2004202, call("getDmoProjectInfo").get("errorCode").getAsInt());
	}

	/**
	 * keyValues are read as alternating key and value pairs; an odd count throws
	 * ArrayIndexOutOfBoundsException at the last key. Each call builds a fresh context with user 7
	 * and account "account" and fetches the service from the factory, so it uses the registration
	 * made by initialization.
	 */
	private static JsonObject call(String method, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		QingContext context = new QingContext();
		context.setUserId("7");
		context.setAccountId("account");
		Object service = QingServiceFactory.getServiceImpl("/qing/dataModeling.do");
		// The method is invoked with the map as its only argument. Its result is cast to byte[],
		// so a method that returns anything else fails here with ClassCastException.
		byte[] bytes = (byte[]) MethodInvokeUtil.invoke(context, service, method, new Object[] { params });
		return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
