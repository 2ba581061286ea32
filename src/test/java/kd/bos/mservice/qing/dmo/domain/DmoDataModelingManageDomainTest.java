/*
 * Checks the data-modeling domain against a local DMO server on a free port, both through the HTTP
 * dataModeling endpoint and by calling DmoDataModelingManageDomain directly. Setup seeds a
 * permission row, a schema with two tables, two projects and a generated PKCS12 key store, then
 * points the qing.dmo.* properties at the server. The tests cover permission, project, data-source
 * and schema answers, entity and column listing, count, preview and extraction, entity titles, and
 * the error for a URL with no scheme.
 */
package kd.bos.mservice.qing.dmo.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.init.QingInitializeHelper;
import com.dornemex.bos.qing.data.model.designtime.AbstractSource;
import com.dornemex.bos.qing.data.model.designtime.Entity;
import com.dornemex.bos.qing.data.model.designtime.ModelDecoder;
import com.dornemex.bos.qing.data.model.designtime.Property;
import com.dornemex.bos.qing.data.model.runtime.ProgressProcessor;
import com.dornemex.bos.qing.data.model.runtime.RuntimeEntity;
import com.dornemex.bos.qing.data.model.vo.AbstractNode;
import com.dornemex.bos.qing.data.model.vo.FolderNode;
import com.dornemex.bos.qing.test.TestDB;
import com.dornemex.bos.qing.test.TestHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.dmo.DmoServer;

public class DmoDataModelingManageDomainTest {

	/**
	 * Started once in init, shared by all tests and stopped in stop.
	 */
	private static HttpServer dmo;

	/**
	 * Name of the current database; the DMO is expected to report it as the storageId of its data
	 * source.
	 */
	private static String storageId;

	@BeforeAll
	public static void init(@TempDir File dir) throws Exception {
		QingInitializeHelper.initializeOnStart();
		TestDB.clear("t_perm_userperm");
		// Only user 7 gets a row, so checkDmoPermission is expected to give true for 7 and false
		// for 8.
		DB.execute(DBRoute.meta, "INSERT INTO t_perm_userperm VALUES (?,?,?,?)",
				new Object[] { "7", "dmo", "data_mid_office_index", "47150e89000000ac" });
		// Dropping with CASCADE first means every run starts from the same two tables and two
		// order rows.
		for (String sql : new String[] { "DROP SCHEMA IF EXISTS dmo_s6 CASCADE", "CREATE SCHEMA dmo_s6",
				"CREATE TABLE dmo_s6.dmo_order (fid INT, famount NUMERIC(10,2))",
				"CREATE TABLE dmo_s6.dmo_customer (fid INT, fname VARCHAR(50))",
				"INSERT INTO dmo_s6.dmo_order VALUES (1, 9.5), (2, 20)" }) {
			DB.execute(DBRoute.meta, sql, null);
		}
		// dmo.db.url gets the test's database URL, or the same default, before the DMO starts.
		System.setProperty("dmo.db.url", System.getProperty("qing.db.url", "jdbc:postgresql://localhost:5432/test"));
		// Port 0 lets the server take a free port, which is read back through getAddress below.
		dmo = DmoServer.start(0);
		// Both projects belong to user 7, so getDmoProjectInfo for that user is expected to return
		// two entries.
		DB.execute(DBRoute.meta, "DELETE FROM t_dmo_project", null);
		DB.execute(DBRoute.meta, "INSERT INTO t_dmo_project VALUES (1, 'p1', '7'), (2, 'p2', '7')", null);
		storageId = DB.query(DBRoute.meta, "SELECT current_database()", null, rs -> rs.next() ? rs.getString(1) : null);

		File keyStore = new File(dir, "dmo.p12");
		// Creates a fresh RSA key pair in a PKCS12 store under the temp dir; a nonzero keytool
		// exit fails setup.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "dmo", "-keyalg", "RSA", "-dname", "CN=dmo", "-storetype", "PKCS12", "-keystore",
				keyStore.getPath(), "-storepass", "dmopass", "-keypass", "dmopass").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		System.setProperty("qing.dmo.keystore", keyStore.getPath());
		System.setProperty("qing.dmo.keystore.password", "dmopass");
		System.setProperty("qing.dmo.url", "http://localhost:" + dmo.getAddress().getPort());
	}

	@AfterAll
	public static void stop() {
		// Only the URL property is cleared; the key store properties stay set.
		System.clearProperty("qing.dmo.url");
		dmo.stop(0);
	}

	@Test
	public void dataModelingAnswersFromTheDmo() throws Exception {
		assertEquals(true, call("checkDmoPermission&userId=7").get("data").getAsBoolean());
		assertEquals(false, call("checkDmoPermission&userId=8").get("data").getAsBoolean());
		assertEquals(2, call("getDmoProjectInfo&userId=7").getAsJsonArray("data").size());
		JsonObject storage = call("getDmoDatasourceInfo&userId=7&projectId=1").getAsJsonArray("data").get(0)
				.getAsJsonObject();
		assertEquals(storageId, storage.get("storageId").getAsString());
		assertEquals("POSTGRESQL", storage.get("storageTypeName").getAsString());
		List<String> schemas = new ArrayList<String>();
		// The storageId from setup is passed back to list schemas. containsAll allows other
		// schemas beside dmo_s6 and public.
		for (JsonElement schema : call("getSchemas&userId=7&projectId=1&storageId=" + storageId).getAsJsonArray("data")) {
			schemas.add(schema.getAsJsonObject().get("name").getAsString());
		}
		assertEquals(true, schemas.containsAll(Arrays.asList("dmo_s6", "public")));
	}

	@Test
	public void dmoSourceReadsItsTablesOverTheDmoUrl() throws Exception {
		QingContext context = new QingContext();
		context.setUserId("7");
		context.setAccountId("account");
		DmoDataModelingManageDomain domain = new DmoDataModelingManageDomain(context);
		// The source JSON names type DmoSource and tableModelType dw_model, with the same project,
		// storage and schema used over HTTP.
		AbstractSource source = ModelDecoder.decode("{\"type\":\"DmoSource\",\"name\":\"dmo\",\"tableModelType\":"
				+ "\"dw_model\",\"projectId\":1,\"storageId\":\"" + storageId + "\",\"storageTypeName\":\"POSTGRESQL\","
				+ "\"schema\":\"dmo_s6\"}", AbstractSource.class);

		List<String> names = new ArrayList<String>();
		// Entities come back as one folder node whose children are expected in the order
		// dmo_customer, dmo_order.
		for (AbstractNode node : ((FolderNode) domain.getUsableEntities(context, source)).getChildren()) {
			names.add(node.getName());
		}
		assertEquals(Arrays.asList("dmo_customer", "dmo_order"), names);
		names.clear();
		for (Property property : domain.getDesigntimeDataObject(context, source, "dmo_order")
				.getEntityByAssosiateName("dmo_order").getProperties()) {
			names.add(property.getName());
		}
		// Columns are expected in table definition order.
		assertEquals(Arrays.asList("fid", "famount"), names);

		// Each call builds a fresh RuntimeEntity on dmo_order for user 7. The two seeded rows give
		// a count of 2, and a preview limit of 11 still returns both.
		assertEquals(2, domain.getDataCount(context, runtime(source)));
		assertEquals(2, domain.getPreviewData(context, runtime(source), 11).getRows().size());
		List<Object[]> rows = new ArrayList<Object[]>();
		// Each extracted row is handed to rows::add, and the count comes back as the string "2";
		// the first row's fid is 1.
		assertEquals("2", domain.extractData(context, rows::add, runtime(source), new ProgressProcessor()));
		assertEquals(1, rows.get(0)[0]);
	}

	@Test
	public void dmoSourceEntityTitleIsItsAlias() throws Exception {
		// Entity and source are URL-encoded JSON. The title is expected to be the alias Orders,
		// not the name orders3.
		assertEquals("Orders", call("getEntityTitle&entity=" + URLEncoder.encode("{\"name\":\"orders3\",\"alias\":"
				+ "\"Orders\"}", "UTF-8") + "&source=" + URLEncoder.encode("{\"type\":\"DmoSource\",\"name\":\"dmo\","
				+ "\"projectId\":1,\"storageId\":\"" + storageId + "\",\"storageTypeName\":\"POSTGRESQL\","
				+ "\"schema\":\"dmo_s6\"}", "UTF-8")).get("data").getAsString());
	}

	@Test
	public void malformedDmoUrlIsNotConfigured() throws Exception {
		// The URL is saved and restored in finally so later tests still reach the server. Error
		// 2004202 is expected while the URL has no scheme.
		String url = System.getProperty("qing.dmo.url");
		System.setProperty("qing.dmo.url", "localhost-without-scheme");
		try {
			assertEquals(2004202, call("getDmoProjectInfo&userId=7").get("errorCode").getAsInt());
		} finally {
			System.setProperty("qing.dmo.url", url);
		}
	}

	/**
	 * Only the associate name is set, so count, preview and extraction all read dmo_order.
	 */
	private static RuntimeEntity runtime(AbstractSource source) {
		Entity entity = new Entity();
		entity.setAssociateName("dmo_order");
		return new RuntimeEntity(entity, source, "7");
	}

	/**
	 * Adds the method query parameter; callers append any further parameters with &.
	 */
	private static JsonObject call(String methodAndParams) throws Exception {
		return JsonParser.parseString(TestHost.get("/qing/dataModeling.do?method=" + methodAndParams))
				.getAsJsonObject();
	}
}
