/*
 * Drives the report-management service at /qing_rpt/manage.do against the test database, and each
 * test asks newUser for its own user so rows from other tests never mix in. Requests go through
 * the shared call helper as named string parameters. Answers come back as JSON objects that carry
 * either data or an errorCode. Results are checked in those answers and also by reading the meta
 * tables directly with the string helper. Private helpers build the JSON models for groups and
 * items and read group names back in listed order.
 */
package kd.bos.mservice.extreport.manage;

import static kd.bos.mservice.extreport.ManageCalls.call;
import static kd.bos.mservice.extreport.ManageCalls.context;
import static kd.bos.mservice.extreport.ManageCalls.newUser;
import static kd.bos.mservice.extreport.ManageCalls.string;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.common.init.QingInitializeHelper;
import com.dornemex.bos.qing.common.namespace.NameSpace;
import com.dornemex.bos.qing.common.ref.model.PathModel;
import com.dornemex.bos.qing.test.TestDB;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.MethodInvokeUtil;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportContentDaoImpl;
import kd.bos.mservice.extreport.manage.domain.ExtReportManageDomain;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

/**
 * R1 browse, R2 folders and R3 items through /qing_rpt/manage.do.
 */
public class ExtReportManageServiceTest {

	/**
	 * Runs once for the class: the test database is prepared first, then the startup
	 * initialization that the service lookups in every test rely on.
	 */
	@BeforeAll
	public static void init() {
		TestDB.init();
		QingInitializeHelper.initializeOnStart();
	}

	@Test
	public void browseCreatesDefaultGroupOnceAndListsReportsAndDataSets() throws Exception {
		String user = newUser();
		// A new user has no groups yet, so this first load yields exactly one group with the
		// default name, and its ID is kept for the saves below.
		JsonArray groups = call(user, "loadExtReportGroups").getAsJsonObject("data").getAsJsonArray("extreportGroupList");
		assertEquals(1, groups.size());
		assertEquals("默认分类", groups.get(0).getAsJsonObject().get("extReportGroupName").getAsString());
		String groupId = groups.get(0).getAsJsonObject().get("extReportGroupID").getAsString();
		// A second load must not add another default group, so the count stays at 1.
		assertEquals(1, call(user, "loadExtReportGroups").getAsJsonObject("data").getAsJsonArray("extreportGroupList").size());

		// Type "0" saves a report and "1" a data set; both must come back in the same group's
		// listing, each with its type.
		saveItem(user, null, "r", groupId, "0");
		saveItem(user, null, "ds", groupId, "1");
		JsonArray items = call(user, "loadExtReportByGroupIDS", "arrExtReportGroupID", "[\"" + groupId + "\"]")
				.getAsJsonObject("data").getAsJsonArray("extreportList");
		// Keyed by name so the check holds whatever order the list is returned in.
		Map<String, String> types = new HashMap<String, String>();
		for (JsonElement item : items) {
			types.put(item.getAsJsonObject().get("extReportName").getAsString(), item.getAsJsonObject().get("extRptType").getAsString());
		}
		assertEquals(2, types.size());
		assertEquals("0", types.get("r"));
		assertEquals("1", types.get("ds"));
		// An empty ID array selects no group, so the list is empty rather than holding every item.
		assertEquals(0, call(user, "loadExtReportByGroupIDS", "arrExtReportGroupID", "[]").getAsJsonObject("data")
				.getAsJsonArray("extreportList").size());
	}

	@Test
	public void oneServiceSavesAReportThenADataSet() throws Exception {
		String user = newUser();
		String groupId = saveGroup(user, null, "G").get("data").getAsString();
		// The same service instance handles both saves, and the asserts check that the report
		// lands in the report table and the data set in the data set table.
		Object service = QingServiceFactory.getServiceImpl("/qing_rpt/manage.do");
		for (String type : new String[] { "0", "1" }) {
			JsonObject model = new JsonObject();
			model.addProperty("extReportName", "t" + type);
			model.addProperty("extReportGroupID", groupId);
			model.addProperty("extRptType", type);
			model.addProperty("dataSetType", "sql");
			Map<String, String> params = new HashMap<String, String>();
			params.put("model", model.toString());
			// Invoked reflectively with the user's context instead of through the call helper, so
			// the instance fetched above is the one used each time.
			MethodInvokeUtil.invoke(context(user), service, "saveOrUpdateExtReport", new Object[] { params });
		}
		assertEquals("t0", string("SELECT FNAME FROM T_QING_EXTRPT_INFO WHERE FCREATORID = ?", user));
		assertEquals("t1", string("SELECT FNAME FROM T_QING_DATASET_INFO WHERE FCREATORID = ?", user));
	}

	@Test
	public void foldersAreCreatedRenamedReorderedAndDeletedOnlyWhenEmpty() throws Exception {
		String user = newUser();
		String a = saveGroup(user, null, "A").get("data").getAsString();
		String b = saveGroup(user, null, "B").get("data").getAsString();
		// Adding a second new group with the existing name "A" is refused with errorCode 8099002
		// instead of returning an ID.
		assertEquals(8099002, saveGroup(user, null, "A").get("errorCode").getAsInt());
		// Passing an existing ID renames that group in place and returns the same ID.
		assertEquals(a, saveGroup(user, a, "A2").get("data").getAsString());

		// Gives A orderID 1 and B orderID 2; data is the count of groups updated, 2 here, and the
		// listing then puts B before A2.
		String order = "{\"extReportGroupList\":[{\"extReportGroupID\":\"" + a + "\",\"orderID\":1},{\"extReportGroupID\":\"" + b
				+ "\",\"orderID\":2}]}";
		assertEquals(2, call(user, "saveOrderExtReportGroup", "extReportGroupList", order).get("data").getAsInt());
		assertEquals(Arrays.asList("B", "A2"), groupNames(user));

		saveItem(user, null, "r", a, "0");
		// A group that still holds an item cannot be deleted, which gives errorCode 8099003.
		assertEquals(8099003, call(user, "deleteExtReportGroup", "extreportGroupID", a).get("errorCode").getAsInt());
		// The empty group B deletes and reports true, leaving only A2.
		assertEquals(true, call(user, "deleteExtReportGroup", "extreportGroupID", b).get("data").getAsBoolean());
		assertEquals(Arrays.asList("A2"), groupNames(user));
	}

	@Test
	public void itemsAreSavedCopiedMovedReorderedAndDeleted() throws Exception {
		String user = newUser();
		String g1 = saveGroup(user, null, "G1").get("data").getAsString();
		String g2 = saveGroup(user, null, "G2").get("data").getAsString();
		// Builds a reference row in T_QING_DSB_REF whose full path names a user-namespace report R
		// in group G1, with a blank target ID for the save below to fill in.
		PathModel path = new PathModel();
		path.setNameSpace(NameSpace.user.toPersistance());
		path.setName("R");
		path.setGroupName("G1");
		String fullPath = JsonUtil.encodeToString(path);
		// The theme row owned by this user is inserted first, and the reference reuses its ID for
		// both FID and FDSBID.
		String theme = UUID.randomUUID().toString();
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_THEME (FID, FUSERID) VALUES (?, ?)", new Object[] { theme, user });
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_DSB_REF (FID, FDSBID, FFULLPATH, FREFTYPE, FREFTOID) VALUES (?, ?, ?, 'qingreport', ' ')",
				new Object[] { theme, theme, fullPath });

		// Saving a new report R in G1 links the waiting reference, so its FREFTOID becomes the new
		// report ID.
		String id = saveItem(user, null, "R", g1, "0").getAsJsonObject("data").get("extReportID").getAsString();
		assertEquals(id, string("SELECT FREFTOID FROM T_QING_DSB_REF WHERE FID = ?", theme));
		// A second new report with the same name in the same group is refused with 8099001.
		assertEquals(8099001, saveItem(user, null, "R", g1, "0").get("errorCode").getAsInt());
		// Saving with the existing ID renames R to R1 and keeps the ID.
		assertEquals(id, saveItem(user, id, "R1", g1, "0").getAsJsonObject("data").get("extReportID").getAsString());

		// Packs a book whose one data set names source ds1 and stores it as the report content
		// through the domain directly, so the copy below has content to duplicate.
		Book book = new Book("R");
		book.getDataSetManager().add(new ExtDataSet(book, "ds", "DbSourceID=ds1;", null));
		byte[] content = BookIOUtil.pack(book);
		QingContext context = context(user);
		new ExtReportManageDomain(context, TransactionManagementImpl.getInstance(), DBExcuterImpl.getInstance(), null).saveExtReportContent(id,
				content);
		// Copying into G2 as RC must duplicate the stored content byte for byte and give the copy
		// a reference row to ds1.
		String copy = call(user, "copyExtReport", "extRptType", "0", "extreportGroupID", g2, "copyName", "RC", "extReportID", id)
				.getAsJsonObject("data").get("extReportID").getAsString();
		assertArrayEquals(content, new ExtReportContentDaoImpl(DBExcuterImpl.getInstance()).loadExtReportContent(copy));
		assertEquals("ds1", string("SELECT FREFTOID FROM T_QING_EXTRPT_REF WHERE FREFFROMID = ?", copy));

		// Moving R1 into G2 under the name RC clashes with the copy already there (8099001); under
		// its own name R1 the move succeeds and returns G2.
		assertEquals(8099001, call(user, "moveExtReport", "extRptType", "0", "extreportID", id, "extreportName", "RC", "extreportGroupID", g2)
				.get("errorCode").getAsInt());
		assertEquals(g2, call(user, "moveExtReport", "extRptType", "0", "extreportID", id, "extreportName", "R1", "extreportGroupID", g2)
				.getAsJsonObject("data").get("extReportGroupID").getAsString());
		assertEquals(g2, string("SELECT FGROUPID FROM T_QING_EXTRPT_INFO WHERE FID = ?", id));

		// Sets orderID 5 for the copy; data counts the updated rows (1), and FORDERID reads back
		// as "5".
		String order = "{\"extReportList\":[{\"extReportID\":\"" + copy + "\",\"extRptType\":\"0\",\"orderID\":5}]}";
		assertEquals(1, call(user, "saveOrderExtReport", "extReportList", order).get("data").getAsInt());
		assertEquals("5", string("SELECT FORDERID FROM T_QING_EXTRPT_INFO WHERE FID = ?", copy));

		// A publish row tagged with the copy's ID; with isDeletePublish true, deleting the copy
		// must also remove its info, content and reference rows and this publish row.
		String publish = UUID.randomUUID().toString();
		DB.execute(DBRoute.meta, "INSERT INTO T_QING_PUBLISH (FID, FTAGID, FCREATORID, FSOURCE) VALUES (?, ?, ?, 'extreport')",
				new Object[] { publish, copy, user });
		assertEquals(true, call(user, "deleteExtReport", "extRptType", "0", "extreportID", copy, "isDeletePublish", "true")
				.get("data").getAsBoolean());
		assertNull(string("SELECT FID FROM T_QING_EXTRPT_INFO WHERE FID = ?", copy));
		assertNull(string("SELECT FID FROM T_QING_EXTRPT_CONTENT WHERE FEXTRPTINFOID = ?", copy));
		assertNull(string("SELECT FID FROM T_QING_EXTRPT_REF WHERE FREFFROMID = ?", copy));
		assertNull(string("SELECT FID FROM T_QING_PUBLISH WHERE FID = ?", publish));
		// extRptType 9, outside the "0" and "1" used above, makes delete answer with 8099004.
		assertEquals(8099004, call(user, "deleteExtReport", "extRptType", "9", "extreportID", id).get("errorCode").getAsInt());
	}

	/**
	 * A null id is written as JSON null, which the service treats as a new group; an existing id
	 * updates that group.
	 */
	private static JsonObject saveGroup(String user, String id, String name) throws Exception {
		JsonObject model = new JsonObject();
		model.addProperty("extReportGroupID", id);
		model.addProperty("extReportGroupName", name);
		return call(user, "saveOrUpdateExtReportGroup", "model", model.toString());
	}

	/**
	 * dataSetType is "sql" only for data sets (type "1"); reports send it as JSON null. A null id
	 * creates a new item.
	 */
	private static JsonObject saveItem(String user, String id, String name, String groupId, String type) throws Exception {
		JsonObject model = new JsonObject();
		model.addProperty("extReportID", id);
		model.addProperty("extReportName", name);
		model.addProperty("extReportGroupID", groupId);
		model.addProperty("extRptType", type);
		model.addProperty("dataSetType", "1".equals(type) ? "sql" : null);
		return call(user, "saveOrUpdateExtReport", "model", model.toString());
	}

	/**
	 * Returns group names in the order the service lists them, so tests can check ordering as well
	 * as membership.
	 */
	private static List<String> groupNames(String user) throws Exception {
		List<String> names = new ArrayList<String>();
		for (JsonElement group : call(user, "loadExtReportGroups").getAsJsonObject("data").getAsJsonArray("extreportGroupList")) {
			names.add(group.getAsJsonObject().get("extReportGroupName").getAsString());
		}
		return names;
	}
}
