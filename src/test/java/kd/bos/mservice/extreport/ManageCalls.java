/*
 * Helpers for tests that drive the /qing_rpt/manage.do service directly. They create a fresh user
 * id, build a context for it, invoke a named service method with a string map and parse the byte
 * reply as JSON, and read one string from the meta database.
 */
package kd.bos.mservice.extreport;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.util.MethodInvokeUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public class ManageCalls {

	public static String newUser() {
		// A random id per call keeps rows created by different tests apart when queries filter by
		// creator.
		return "u" + UUID.randomUUID().toString().replace("-", "");
	}

	public static QingContext context(String user) {
		QingContext context = new QingContext();
		context.setUserId(user);
		context.setAccountId("account");
		context.setSessionID(user);
		return context;
	}

	public static JsonObject call(String user, String method, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		// keyValues alternate key and value. An odd count throws ArrayIndexOutOfBoundsException
		// when the last key has no value.
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		Object service = QingServiceFactory.getServiceImpl("/qing_rpt/manage.do");
		// The reply bytes are decoded as UTF-8 and must form a JSON object.
		byte[] bytes = (byte[]) MethodInvokeUtil.invoke(context(user), service, method, new Object[] { params });
		return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public static String string(String sql, String param) {
		return DB.query(DBRoute.meta, sql, new Object[] { param }, new ResultSetHandler<String>() {
			@Override
			public String handle(java.sql.ResultSet rs) throws java.sql.SQLException {
				// Only the first column of the first row is read; an empty result gives null.
				return rs.next() ? rs.getString(1) : null;
			}
		});
	}
}
