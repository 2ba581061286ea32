/*
 * Drives the report runtime service at /qing_rpt/runtime.do over a whole report life. A data set
 * with an integer parameter is registered against a PostgreSQL connection, and a one-sheet book
 * bound to it is saved. The report is then opened, filtered, paged, exported and linked. Each test
 * builds its own user context and report through report(), which goes through the Hessian designer
 * and data source services. Runtime calls pass named string parameters, and most answers are UTF-8
 * JSON bytes holding data or an errorCode. Export results are read back from temporary export
 * files.
 */
package kd.bos.mservice.extreport.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dornemex.bos.extreport.manage.model.ExtReportBO;
import com.dornemex.bos.extreport.manage.model.ExtReportGroupsVO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.dependency.QingHessianServiceFactory;
import com.dornemex.bos.qing.common.framework.server.dependency.QingServiceFactory;
import com.dornemex.bos.qing.common.init.QingInitializeHelper;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomainTest;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.test.TestDB;
import com.dornemex.bos.qing.util.MethodInvokeUtil;
import com.dornemex.bos.report.ds.vo.DesignerVO;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

/**
 * R8: a report opened, run against PostgreSQL, paged and exported through /qing_rpt/runtime.do.
 */
public class RuntimeServiceTest {

	/**
	 * Runs once for the class: the test database is prepared first, then the startup
	 * initialization the service lookups depend on.
	 */
	@BeforeAll
	public static void init() {
		TestDB.init();
		QingInitializeHelper.initializeOnStart();
	}

	@Test
	public void reportOpenedRunPagedAndExported() throws Exception {
		QingContext ctx = context();
		String reportId = report(ctx);

		// The creator opening with permission checks gets an empty byte array; another fresh user
		// gets 8099102, and an unknown ID gets 8099101.
		assertEquals(0, ((byte[]) runtime(ctx, "initExtReport", "extReportId", reportId, "checkPermission", "true")).length);
		assertEquals(8099102, json(runtime(context(), "initExtReport", "extReportId", reportId, "checkPermission", "true")).get("errorCode").getAsInt());
		assertEquals(8099101, json(runtime(ctx, "initExtReport", "extReportId", "none", "checkPermission", "true")).get("errorCode").getAsInt());

		// The pageId returned here keys every later page-level call.
		String pageId = json(runtime(ctx, "loadExtReportInfo", "extReportId", reportId)).getAsJsonObject("data").get("pageId").getAsString();
		JsonObject filter = json(runtime(ctx, "getFilter", "pageId", pageId)).getAsJsonObject("data");
		// The filter lists the SQL's parameter min and the default scheme.
		assertEquals("min", filter.getAsJsonArray("paramList").get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("默认方案", filter.getAsJsonArray("schemeList").get(0).getAsJsonObject().get("caption").getAsString());

		// With min = 15 the query keeps amount > 15, so north (20) and south (30) remain, and the
		// fragment must show those but not east (10).
		String values = "[{\"paramName\":\"min\",\"paramVars\":[{\"value\":\"15\",\"text\":\"15\"}]}]";
		JsonObject applied = json(runtime(ctx, "applyFilter", "pageId", pageId, "flag", "0", "schemeName", "默认方案", "paramValues", values,
				"isDefaultChange", "false"));
		assertTrue(applied.has("data"), applied.toString());
		String fragment = json(runtime(ctx, "loadFragment", "pageId", pageId, "pageIndex", "0")).toString();
		assertTrue(fragment.contains("north") && fragment.contains("south") && !fragment.contains("east"), fragment);

		// Parameter values can be cached separately and the cache ID passed to a rerun; min
		// becomes 25 here, so only south (30) remains.
		String cacheId = json(runtime(ctx, "cacheParamValues", "paramValues", values.replace("15", "25"))).get("data").getAsString();
		String rerun = json(runtime(ctx, "excuteExtReport", "pageId", pageId, "paramCacheId", cacheId)).toString();
		assertTrue(rerun.contains("\"data\""), rerun);
		assertTrue(json(runtime(ctx, "switchSheet", "pageId", pageId, "sheetName", "Sheet1", "switchOnly", "false")).has("data"));
		assertTrue(json(runtime(ctx, "getPager")).get("data").getAsString().contains("A4"));
		// Sheet1!A1 has no link target, so the answer carries an error message instead of data.
		assertEquals("未找到当前单元格需要联动的目标！", json(runtime(ctx, "cellInnerLink", "pageId", pageId, "sheetName", "Sheet1", "linkSrc", "Sheet1!A1"))
				.get("errorMessage").getAsString());

		// The excel export is an HSSF workbook; after the rerun with min 25 it holds the header
		// Region and then a single data row, south with 30.
		String file = json(runtime(ctx, "exportToFile", "pageId", pageId, "exportType", "excel")).get("data").getAsString();
		InputStream in = FileFactory.newFileVisitor(QingTempFileType.EXPORT, file).getInputStream();
		try (HSSFWorkbook workbook = new HSSFWorkbook(in)) {
			Sheet sheet = workbook.getSheetAt(0);
			assertEquals("Region", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("south", sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals(30, (int) sheet.getRow(1).getCell(1).getNumericCellValue());
		}
		// An excel2007 file starts with the zip signature PK and a pdf file with %PDF; only those
		// first bytes are read.
		assertEquals("PK", head(json(runtime(ctx, "exportToFile", "pageId", pageId, "exportType", "excel2007")).get("data").getAsString(), 2));
		String setting = "{\"paperWidth\":210,\"paperHeight\":297,\"marginLeft\":10,\"marginRight\":10,\"marginTop\":10,\"marginBottom\":10}";
		assertEquals("%PDF", head(json(runtime(ctx, "exportToFile", "pageId", pageId, "exportType", "pdf", "exportSetting", setting)).get("data")
				.getAsString(), 4));
		// doc is not an accepted export type, so the answer is 8099103.
		JsonObject unsupported = json(runtime(ctx, "exportToFile", "pageId", pageId, "exportType", "doc"));
		assertEquals(8099103, unsupported.get("errorCode").getAsInt());

		// Caching a value for a parameter the report lacks and opening the filter with that cache
		// ID marks the filter as a hyperlink, and min falls back to its declared default 0.
		String linkId = json(runtime(ctx, "cacheParamValues", "paramValues",
				"[{\"paramName\":\"other\",\"dataType\":\"Integer\",\"paramVars\":[{\"value\":\"25\",\"text\":\"25\"}]}]")).get("data").getAsString();
		JsonObject linked = json(runtime(ctx, "getFilter", "pageId", pageId, "paramCacheId", linkId)).getAsJsonObject("data");
		assertTrue(linked.get("isHyperLink").getAsBoolean(), linked.toString());
		assertEquals("0", linked.getAsJsonArray("paramList").get(0).getAsJsonObject().getAsJsonObject("defaultValue").get("value").getAsString());
	}

	@Test
	public void filterSchemesSavedListedEnteredAndDeleted() throws Exception {
		QingContext ctx = context();
		String pageId = json(runtime(ctx, "loadExtReportInfo", "extReportId", report(ctx))).getAsJsonObject("data").get("pageId").getAsString();
		// Scheme content holds parallel arrays of values, captions and parameter names, here min =
		// 15.
		String content = "{\"valParams\":[[\"15\"]],\"capParams\":[[\"15\"]],\"nameParams\":[[\"min\"]]}";
		// isDefaultChange true makes s1 the scheme entered by default.
		JsonObject saved = json(runtime(ctx, "saveFilterScheme", "pageId", pageId, "schemeName", "s1", "flag", "0", "isDefaultChange", "true",
				"schemeContent", content)).getAsJsonObject("data");
		assertEquals("s1", saved.get("caption").getAsString());
		// A name holding markup is refused, and the answer's invalid flag is true.
		assertTrue(json(runtime(ctx, "saveFilterScheme", "pageId", pageId, "schemeName", "<b>", "flag", "0", "isDefaultChange", "false",
				"schemeContent", content)).getAsJsonObject("data").get("invalid").getAsBoolean());

		JsonObject filter = json(runtime(ctx, "getFilter", "pageId", pageId)).getAsJsonObject("data");
		assertEquals("s1", filter.get("defaultEnter").getAsString());
		// Two schemes are listed, the default one and s1; the value of s1 decodes to min = 15 in
		// paramVars form.
		assertEquals(2, filter.getAsJsonArray("schemeList").size());
		String value = filter.getAsJsonArray("schemeList").get(1).getAsJsonObject().get("value").getAsString();
		assertEquals("15", JsonParser.parseString(value).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("paramVars").get(0)
				.getAsJsonObject().get("value").getAsString());

		assertTrue(json(runtime(ctx, "delFilterScheme", "pageId", pageId, "schemaName", "s1", "flag", "0")).get("data").getAsBoolean());
		// After s1 is deleted, one scheme remains.
		assertEquals(1, json(runtime(ctx, "getFilterSchemes", "pageId", pageId, "flag", "0")).getAsJsonArray("data").size());
	}

	@Test
	public void dataSetPreviewIsForItsCreatorOnly() throws Exception {
		QingContext ctx = context();
		report(ctx);
		// report() registered one data set for this new user, so the first FID by creator is that
		// data set.
		String dataSetId = DB.query(DBRoute.meta, "SELECT FID FROM T_QING_DATASET_INFO WHERE FCREATORID = ?", new Object[] { ctx.getUserId() },
				rs -> rs.next() ? rs.getString(1) : null);
		JsonObject info = json(runtime(ctx, "loadDataSetInfo", "dataSetId", dataSetId)).getAsJsonObject("data");
		assertTrue(info.get("hasModel").getAsBoolean() && info.get("hasFilter").getAsBoolean());
		// Another user gets 8099202 and an unknown ID gets 8099201.
		assertEquals(8099202, json(runtime(context(), "loadDataSetInfo", "dataSetId", dataSetId)).get("errorCode").getAsInt());
		assertEquals(8099201, json(runtime(ctx, "loadDataSetInfo", "dataSetId", "none")).get("errorCode").getAsInt());

		String values = "[{\"paramName\":\"min\",\"paramVars\":[{\"value\":\"15\",\"text\":\"15\"}]}]";
		// limit 1 caps the preview at one row; the query is ordered by region with min 15, so that
		// row is north.
		JsonObject rows = json(runtime(ctx, "applyDataSetFilter", "dataSetId", dataSetId, "limit", "1", "paramValues", values)).getAsJsonObject("data");
		assertEquals("[\"region\",\"amount\"]", rows.get("columnNames").toString());
		assertEquals(1, rows.getAsJsonArray("resultList").size());
		assertEquals("north", rows.getAsJsonArray("resultList").get(0).getAsJsonObject().get("region").getAsString());
		// Options for min come from the data set, with text taken from region and value from
		// amount, so north is the first entry.
		JsonObject options = json(runtime(ctx, "getDelaySuppliedValue", "formDataSet", "true", "paramName", "min", "textName", "region", "valueName",
				"amount", "dataSourceType", "0", "reportId", dataSetId, "paramValues", "[{\"paramName\":\"min\",\"paramValues\":[\"15\"]}]"))
				.getAsJsonObject("data");
		assertEquals("north", options.getAsJsonArray("entryList").get(0).getAsJsonObject().get("text").getAsString());
		// A non-integer value for the INTEGER parameter makes the preview fail with 8099204.
		String bad = "[{\"paramName\":\"min\",\"paramVars\":[{\"value\":\"x\",\"text\":\"x\"}]}]";
		assertEquals(8099204, json(runtime(ctx, "applyDataSetFilter", "dataSetId", dataSetId, "limit", "1", "paramValues", bad)).get("errorCode")
				.getAsInt());
	}

	/**
	 * Registers a PostgreSQL connection under a random name and recreates the sales table. It then
	 * saves a data set whose XML design runs SQL with ${min} against that connection. Finally it
	 * saves a book that binds Region and Amount headers and ds.region and ds.amount cells to that
	 * data set, and returns the report ID.
	 */
	private static String report(QingContext ctx) throws Exception {
		String outDB = "pg" + UUID.randomUUID().toString().replace("-", "");
		new DBConnectionDomain(DBExcuterImpl.getInstance(), TransactionManagementImpl.getInstance(), ctx)
				.saveDBConnection(DBConnectionDomainTest.connection(outDB, DBSource.DBType.POSTGRESQL, "5432", "postgres"));
		// Dropped and recreated each time so every test sees exactly east 10, north 20, south 30.
		DB.execute(DBRoute.meta, "DROP TABLE IF EXISTS h9_rt_sales", null);
		DB.execute(DBRoute.meta, "CREATE TABLE h9_rt_sales (region VARCHAR, amount INT)", null);
		DB.execute(DBRoute.meta, "INSERT INTO h9_rt_sales VALUES ('east', 10), ('north', 20), ('south', 30)", null);
		// The first group the designer lists for this user receives both the data set and the
		// report.
		String groupId = ((ExtReportGroupsVO) hessian(ctx, "extReportDesignerService", "findReportGroupInfos")).getExtReportGroups().get(0)
				.getExtReportGroupID();
		// &gt; is the XML escape for >, so the query keeps amounts greater than min, which
		// defaults to 0.
		String xml = "<CtrlDesign outDB=\"" + outDB + "\"><Sql>select region, amount from h9_rt_sales where amount &gt; ${min} order by region</Sql>"
				+ "<Parameter name=\"min\" dataType=\"INTEGER\" defaultValue=\"0\"/></CtrlDesign>";
		DesignerVO dataSet = new DesignerVO(1);
		dataSet.addColumn("fname", "sales");
		dataSet.addColumn("ffoldermetaid", groupId);
		dataSet.addColumn("ftype", "sql");
		dataSet.addColumn("fdatasourcecontent", xml.getBytes(StandardCharsets.UTF_8), -2);
		String dataSetId = (String) hessian(ctx, "dataSourceService", "addDataSource", dataSet);

		Book book = Book.Manager.getNewBook("sales");
		// DbSourceID ties the book's data set ds to the data set just registered, by its returned
		// ID.
		book.getDataSetManager().add(new ExtDataSet(book, "ds", "DbSourceID=" + dataSetId + ";", null));
		book.getSheet(0).getCell(0, 0, true).setValue("Region");
		book.getSheet(0).getCell(0, 1, true).setValue("Amount");
		book.getSheet(0).getCell(1, 0, true).setValue("=ds.region");
		book.getSheet(0).getCell(1, 1, true).setValue("=ds.amount");
		ExtReportVO vo = new ExtReportVO();
		vo.setExtReportName("sales");
		vo.setExtReportGroupID(groupId);
		vo.setTemplateType("0");
		ExtReportBO bo = new ExtReportBO();
		bo.setExtReportVO(vo);
		bo.setData(BookIOUtil.pack(book));
		return (String) hessian(ctx, "extReportDesignerService", "saveReportData", bo);
	}

	/**
	 * A random user ID, reused as the session ID, gives each call a user that owns nothing yet.
	 */
	private static QingContext context() {
		String user = "u" + UUID.randomUUID().toString().replace("-", "");
		QingContext context = new QingContext();
		context.setUserId(user);
		context.setAccountId("account");
		context.setSessionID(user);
		return context;
	}

	private static Object hessian(QingContext ctx, String service, String method, Object... args) throws Exception {
		return MethodInvokeUtil.invoke(ctx, QingHessianServiceFactory.getServiceImpl(service), method, args);
	}

	/**
	 * keyValues must be an even count of alternating keys and values, which become the request's
	 * parameter map.
	 */
	private static Object runtime(QingContext ctx, String method, String... keyValues) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return MethodInvokeUtil.invoke(ctx, QingServiceFactory.getServiceImpl("/qing_rpt/runtime.do"), method, new Object[] { params });
	}

	/**
	 * Reads the first length bytes as ISO-8859-1 so each byte maps to one char, and asserts that a
	 * single read filled them all.
	 */
	private static String head(String exportFile, int length) throws Exception {
		try (InputStream in = FileFactory.newFileVisitor(QingTempFileType.EXPORT, exportFile).getInputStream()) {
			byte[] bytes = new byte[length];
			assertEquals(length, in.read(bytes));
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	/**
	 * Decodes a runtime answer given as UTF-8 bytes into a JSON object; the answer must be a byte
	 * array.
	 */
	private static JsonObject json(Object bytes) {
		return JsonParser.parseString(new String((byte[]) bytes, StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
