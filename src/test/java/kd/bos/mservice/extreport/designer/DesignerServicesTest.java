/*
 * Drives designer services the way a client does: each call is Hessian-encoded, run through
 * HessianServiceInvoker under a service name, and its reply is read back from an export temporary
 * file. The tests cover report storage with its data set reference and view config, SQL data set
 * save and query plus segmented fetching of a 3000-row table, and system variables, org scope,
 * server date and SQL macros. Each test works as a fresh user from context(), and the thread-local
 * request context is cleared after every test.
 */
package kd.bos.mservice.extreport.designer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroListVO;
import com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroVO;
import com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroValue;
import com.dornemex.bos.datawizard.edd.ctrlreport.macro.model.ExtMacroValueType;
import com.dornemex.bos.extreport.manage.model.ExtReportBO;
import com.dornemex.bos.extreport.manage.model.ExtReportGroupsVO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.extreport.manage.model.ExtReportsVO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.init.QingInitializeHelper;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.integrated.IIntegratedHelperStrategy;
import com.dornemex.bos.qing.common.systemvar.SystemVarType;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomainTest;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.macro.domain.MacroDomainFactory;
import com.dornemex.bos.qing.macro.model.MacroType;
import com.dornemex.bos.qing.macro.model.vo.SQLMacro;
import com.dornemex.bos.qing.test.TestDB;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.report.ds.vo.DesignerVO;
import com.dornemex.bos.report.ext.service.po.ExtDataSetSegment;
import com.dornemex.bos.report.ext.service.po.ExtDataSetTransModel;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.google.gson.JsonObject;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;
import kd.bos.mservice.qingshared.common.dispatcher.HessianServiceInvoker;

/**
 * R7: designer services called by their Hessian names through the Hessian invoker.
 */
public class DesignerServicesTest {

	@BeforeAll
	public static void init() {
		TestDB.init();
		QingInitializeHelper.initializeOnStart();
	}

	@AfterEach
	public void clearCall() {
		ServerRequestInvokeContext.removeThreadLocal();
	}

	@Test
	public void reportStorageAndViewConfig() throws Throwable {
		QingContext ctx = context();
		ExtReportGroupsVO groups = (ExtReportGroupsVO) hessian(ctx, "extReportDesignerService", "findReportGroupInfos");
		// Uses the first group returned for a brand-new user; if the list is empty, get(0) fails.
		String groupId = groups.getExtReportGroups().get(0).getExtReportGroupID();

		Book book = Book.Manager.getNewBook("R");
		// The data set define points at DbSourceID ds9. Saving the report is expected to record
		// ds9 as the reference target in T_QING_EXTRPT_REF, which the query below checks.
		book.getDataSetManager().add(new ExtDataSet(book, "ds", "DbSourceID=ds9;", null));
		byte[] content = BookIOUtil.pack(book);
		ExtReportVO vo = new ExtReportVO();
		vo.setExtReportName("R");
		vo.setExtReportGroupID(groupId);
		vo.setTemplateType("0");
		ExtReportBO bo = new ExtReportBO();
		bo.setExtReportVO(vo);
		bo.setData(content);
		String id = (String) hessian(ctx, "extReportDesignerService", "saveReportData", bo);

		// true means the name R is already taken in the group, because the report was just saved
		// there.
		assertEquals(true, hessian(ctx, "extReportDesignerService", "checkReportNameRepeat", groupId, "R"));
		assertEquals("R", ((ExtReportVO) hessian(ctx, "extReportDesignerService", "findReportInfoByUuid", id)).getExtReportName());
		assertArrayEquals(content, (byte[]) hessian(ctx, "extReportDesignerService", "findReportContentByUuid", id));
		ExtReportsVO reports = (ExtReportsVO) hessian(ctx, "extReportDesignerService", "findReportInfosByGroupId", groupId);
		assertEquals(id, reports.getExtReports().get(0).getExtReportID());
		assertEquals("ds9", DB.query(DBRoute.meta, "SELECT FREFTOID FROM T_QING_EXTRPT_REF WHERE FREFFROMID = ?", new Object[] { id },
				rs -> rs.next() ? rs.getString(1) : null));

		// Saving twice under one identifier leaves only the later value to be fetched.
		hessian(ctx, "extReportDesignerService", "saveViewConfigByIdentifier", "grid", "v1");
		hessian(ctx, "extReportDesignerService", "saveViewConfigByIdentifier", "grid", "v2");
		assertEquals("v2", hessian(ctx, "extReportDesignerService", "fetchViewConfigByIdentifier", "grid"));
	}

	@Test
	public void dataSetSavedQueriedAndRunInSegments() throws Throwable {
		QingContext ctx = context();
		String outDB = connection(ctx);
		DB.execute(DBRoute.meta, "DROP TABLE IF EXISTS h9_design_rows", null);
		// Creates 3000 rows where a runs from 1 to 3000, b = 2a, c = 'r' followed by a, and d = a
		// mod 7. The PostgreSQL connection named by outDB has to reach this same table for the
		// data set to run.
		DB.execute(DBRoute.meta, "CREATE TABLE h9_design_rows AS SELECT g AS a, g * 2 AS b, 'r' || g AS c, g % 7 AS d FROM generate_series(1, 3000) g", null);
		// &gt; is the XML escape for > in the SQL. ${min} takes its default of 0, so all 3000 rows
		// qualify.
		String xml = "<CtrlDesign outDB=\"" + outDB + "\"><Sql>select a, b, c, d from h9_design_rows where a &gt; ${min} order by a</Sql>"
				+ "<Parameter name=\"min\" dataType=\"INTEGER\" defaultValue=\"0\"/></CtrlDesign>";
		ExtReportGroupsVO groups = (ExtReportGroupsVO) hessian(ctx, "extReportDesignerService", "findReportGroupInfos");
		DesignerVO add = new DesignerVO(1);
		add.addColumn("fname", "ds");
		add.addColumn("ffoldermetaid", groups.getExtReportGroups().get(0).getExtReportGroupID());
		add.addColumn("ftype", "sql");
		add.addColumn("fdatasourcecontent", xml.getBytes(StandardCharsets.UTF_8), -2);
		String id = (String) hessian(ctx, "dataSourceService", "addDataSource", add);
		DesignerVO found = (DesignerVO) hessian(ctx, "dataSourceService", "findDataSource", id);
		// The stored content comes back byte for byte as it was saved.
		assertEquals(xml, new String((byte[]) found.getFieldContent("fdatasourcecontent"), StandardCharsets.UTF_8));

		DesignerVO query = new DesignerVO(1);
		query.addColumn("sql", "select c from h9_design_rows where a <= ? order by a");
		query.addColumn("outDB", outDB);
		// With a <= 5 and rows capped at 2, three entries come back and the third holds r2, so
		// data rows start after one leading entry.
		query.addColumn("rows", Integer.valueOf(2));
		query.addColumn("queryParams", new ArrayList<Object>(java.util.Arrays.asList(Integer.valueOf(5))));
		query.addColumn("isUpdate", Boolean.FALSE);
		@SuppressWarnings("unchecked")
		List<DesignerVO> rows = (List<DesignerVO>) hessian(ctx, "dataSourceService", "executeQuery", query);
		assertEquals(3, rows.size());
		assertEquals("r2", rows.get(2).getFieldContent("c"));

		// The execute-service calls below run under a Web request context whose client id is
		// derived from the data set id; @AfterEach removes it.
		ServerRequestInvokeContext.setThreadLocal(new ServerRequestInvokeContext(ServerRequestInvokeContext.CheckerName.Web, "qing", "client-" + id, "c1"));
		ExtDataSetTransModel model = (ExtDataSetTransModel) hessian(ctx, "extReportDesignerExecuteService", "fetchExtDataSetSimpleModel", null, 0,
				"ds", "DbSourceID=" + id + ";", null, new HashMap<String, Object>());
		assertEquals(java.util.Arrays.asList("a", "b", "c", "d"), model.getColumnNames());
		// The simple model carries the column names and a page size of 2500 but no rows; the
		// segment calls supply the rows.
		assertEquals(2500, model.getPageSize());
		assertTrue(model.getRows().isEmpty());
		// Each call with the same tag returns the next page: 3000 rows split into 2500 and then
		// 500. hasNext turns false on the last page, whose final row has r3000 in its third
		// column.
		ExtDataSetSegment first = (ExtDataSetSegment) hessian(ctx, "extReportDesignerExecuteService", "fetchExtDataSetSegment", model.getTag());
		assertEquals(2500, first.getRows().size());
		assertTrue(first.isHasNext());
		ExtDataSetSegment second = (ExtDataSetSegment) hessian(ctx, "extReportDesignerExecuteService", "fetchExtDataSetSegment", model.getTag());
		assertEquals(500, second.getRows().size());
		assertEquals("r3000", second.getRows().get(499)[2]);
		assertFalse(second.isHasNext());

		DesignerVO withArray = new DesignerVO(1);
		withArray.addColumn("fname", "ds2");
		withArray.addColumn("ffoldermetaid", groups.getExtReportGroups().get(0).getExtReportGroupID());
		withArray.addColumn("ftype", "sql");
		// The same SQL, but d becomes an array column. Fetching its model is then expected to fail
		// with NotSerializableException.
		withArray.addColumn("fdatasourcecontent", xml.replace("d from", "array[d] AS d from").getBytes(StandardCharsets.UTF_8), -2);
		String arrays = (String) hessian(ctx, "dataSourceService", "addDataSource", withArray);
		assertThrows(NotSerializableException.class, () -> hessian(ctx, "extReportDesignerExecuteService", "fetchExtDataSetSimpleModel", null, 0,
				"ds", "DbSourceID=" + arrays + ";", null, new HashMap<String, Object>()));
	}

	@Test
	public void systemVariablesOrgScopeServerDateAndMacros() throws Throwable {
		QingContext ctx = context();
		// Department ids 11 and 12 are expected to appear joined by | as the value at index 4 of
		// the parameter list.
		ctx.setSystemVar(SystemVarType.DEPARTMENT_IDS, java.util.Arrays.asList(Long.valueOf(11), Long.valueOf(12)));
		@SuppressWarnings("unchecked")
		List<DesignerVO> vars = (List<DesignerVO>) hessian(ctx, "dataSourceService", "findSystemParameters");
		// Eight system parameters come back, with the user id first.
		assertEquals(8, vars.size());
		assertEquals(ctx.getUserId(), vars.get(0).getFieldContent("value"));
		assertEquals("11|12", vars.get(4).getFieldContent("value"));
		long now = System.currentTimeMillis();
		// The server date is only required to fall within one minute of the local clock.
		assertTrue(Math.abs(((java.util.Date) hessian(ctx, "dataSourceService", "getServerDate", "yyyy")).getTime() - now) < 60000);
		DB.execute(DBRoute.meta, "DROP TABLE IF EXISTS bos_org", null);
		// HQ (id 1) and Other (id 3) have parent 0, and Branch (id 2) sits under HQ. The entity
		// type is registered so the service can be asked about bos_org.
		DB.execute(DBRoute.meta, "CREATE TABLE bos_org (id BIGINT, number VARCHAR, name VARCHAR, parent BIGINT)", null);
		DB.execute(DBRoute.meta, "INSERT INTO bos_org VALUES (1, 'O1', 'HQ', 0), (2, 'O2', 'Branch', 1), (3, 'O3', 'Other', 0)", null);
		EntityMetadataCache.put(new MainEntityType("bos_org"));
		// The scope is orgs 1 and 2. Three entries come back; entries 1 and 2 map names to parent
		// ids given as strings, with Branch mapped to "1".
		ctx.setSystemVar(SystemVarType.BIZ_UNIT_ORGRANG_ID, java.util.Arrays.asList(Long.valueOf(1), Long.valueOf(2)));
		@SuppressWarnings("unchecked")
		List<DesignerVO> orgs = (List<DesignerVO>) hessian(ctx, "dataSourceService", "findUserOrgScopeInfo");
		assertEquals(3, orgs.size());
		java.util.Map<Object, Object> parents = new HashMap<Object, Object>();
		for (DesignerVO org : orgs.subList(1, 3)) {
			parents.put(org.getFieldContent("name"), org.getFieldContent("parentid"));
		}
		assertEquals("1", parents.get("Branch"));
		IIntegratedHelperStrategy helper = CustomStrategyRegistrar.getStrategy(IIntegratedHelperStrategy.class);
		// Gives this user the Qing admin role on the base route before the macro is saved and
		// listed.
		DB.execute(DBRoute.base, "INSERT INTO t_perm_userrole (FUSERID, FROLEID) VALUES (?, ?)", new Object[] { ctx.getUserId(), helper.getQingAdminRoleID() });
		SQLMacro macro = new SQLMacro();
		macro.setUid("m" + ctx.getUserId());
		macro.setName("m" + ctx.getUserId());
		macro.setType(MacroType.SQL);
		// A one-column query returning A and B, so the macro is expected to list as SINGLE and its
		// values as one column [A, B].
		macro.setSql("select code from (values ('A'), ('B')) v(code) order by code");
		MacroDomainFactory.getDomain(MacroType.SQL, DBExcuterImpl.getInstance(), TransactionManagementImpl.getInstance(), ctx).saveMacro(macro, true);
		ExtMacroListVO macros = (ExtMacroListVO) hessian(ctx, "macroService", "loadAllMacros", MacroType.SQL);
		ExtMacroVO listed = null;
		for (ExtMacroVO vo : macros.getExtMacroList()) {
			// Keeps the last listed macro whose uid matches. If none matches it stays null, and
			// the assertion below then throws NullPointerException.
			listed = macro.getUid().equals(vo.getUid()) ? vo : listed;
		}
		assertEquals(ExtMacroValueType.SINGLE, listed.getValueType());
		ExtMacroValue values = (ExtMacroValue) hessian(ctx, "macroService", "loadMacroValuesByUid", macro.getUid(), MacroType.SQL);
		assertEquals(java.util.Arrays.asList("A", "B"), values.getAllColumnValues().get(0));
	}

	private static String connection(QingContext ctx) throws Exception {
		// A random name keeps repeated runs apart. The name is returned as the outDB value that
		// the data set XML refers to.
		String name = "pg" + UUID.randomUUID().toString().replace("-", "");
		new DBConnectionDomain(DBExcuterImpl.getInstance(), TransactionManagementImpl.getInstance(), ctx)
				.saveDBConnection(DBConnectionDomainTest.connection(name, DBSource.DBType.POSTGRESQL, "5432", "postgres"));
		return name;
	}

	/**
	 * Like ManageCalls.context, but builds a new random user on every call.
	 */
	static QingContext context() {
		String user = "u" + UUID.randomUUID().toString().replace("-", "");
		QingContext context = new QingContext();
		context.setUserId(user);
		context.setAccountId("account");
		context.setSessionID(user);
		return context;
	}

	/**
	 * One Hessian call as the client sends it, run by the Hessian invoker; the reply is read back from its file.
	 */
	static Object hessian(QingContext ctx, String service, String method, Object... args) throws Throwable {
		ByteArrayOutputStream call = new ByteArrayOutputStream();
		Hessian2Output out = new Hessian2Output(call);
		// Writes a Hessian 2 call: the version header, the method name with its argument count,
		// each argument in order, and the end marker.
		out.writeVersion();
		out.startCall(method, args.length);
		for (Object arg : args) {
			out.writeObject(arg);
		}
		out.completeCall();
		out.close();
		HessianServiceInvoker invoker = new HessianServiceInvoker();
		invoker.setQingContext(ctx);
		// The invoker answers with JSON whose data field names an EXPORT temporary file holding
		// the actual Hessian reply.
		JsonObject reply = JsonUtil.decodeFromString(new String(invoker.invoke(service, call.toByteArray()), StandardCharsets.UTF_8), JsonObject.class);
		InputStream in = FileFactory.newFileVisitor(QingTempFileType.EXPORT, reply.get("data").getAsString()).getInputStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			byte[] data = bytes.toByteArray();
			// The first three bytes of that file are skipped before reading. readReply returns the
			// result or throws the fault's exception, which is how assertThrows above sees
			// NotSerializableException.
			Hessian2Input input = new Hessian2Input(new ByteArrayInputStream(data, 3, data.length - 3));
			return input.readReply(null);
		} finally {
			in.close();
		}
	}
}
