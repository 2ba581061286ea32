/*
 * Runs export and import of reports and data sets end to end through manage.do service methods,
 * checking the stored rows with direct SQL. A package exported by one user is imported by another:
 * first cleanly, then with conflicts reported, then overwritten or renamed, and finally ignored.
 * Single .kds and .kdsql uploads are imported into a named group, and an older package has its
 * data set references rewritten to the new ids. Two narrower tests show that a failed content
 * write fails a data set import and that an unreadable book fails an export. Uploaded bytes are
 * passed to the service as the name of a temporary upload file.
 */
package kd.bos.mservice.extreport.imexport;

import static kd.bos.mservice.extreport.ManageCalls.call;
import static kd.bos.mservice.extreport.ManageCalls.context;
import static kd.bos.mservice.extreport.ManageCalls.newUser;
import static kd.bos.mservice.extreport.ManageCalls.string;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.RunReportParam;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.init.QingInitializeHelper;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.test.TestDB;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.io.kds.BookToKds;
import com.dornemex.cosmic.ctrl.kds.io.kds.KdsToBook;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.util.KDSDataOutputStream;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kd.bos.mservice.extreport.imexport.importer.domain.DataSetImporter;
import kd.bos.mservice.extreport.imexport.importer.exception.ImportExtReportException;
import kd.bos.mservice.extreport.imexport.model.ImExportExtReportVO;
import kd.bos.mservice.extreport.imexport.model.PackageMeta;
import kd.bos.mservice.extreport.imexport.model.extreport.BookObject;
import kd.bos.mservice.extreport.imexport.model.extreport.DataSetBookObject;
import kd.bos.mservice.extreport.imexport.model.extreport.DataSetObject;
import kd.bos.mservice.extreport.imexport.model.extreport.ExtReportBookObject;
import kd.bos.mservice.extreport.imexport.util.ImExportUtil;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportContentDaoImpl;
import kd.bos.mservice.extreport.manage.domain.DataSetManageDomain;
import kd.bos.mservice.extreport.manage.domain.ExtReportManageDomain;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

/**
 * R4 export to a package and R5 preview and import (package with conflicts, single .kds, single
 * .kdsql) through /qing_rpt/manage.do.
 */
public class ImExportExtReportTest {

	/**
	 * Minimal data set content, compared byte for byte after export and import.
	 */
	private static final String DS_XML = "<CtrlDesign><Sql>select 1 as n</Sql></CtrlDesign>";

	/**
	 * Package meta with an older version, listing data sets a and b in group G, each pointing at
	 * its own .kdsql model file.
	 */
	private static final String OLD_META = "<Meta type=\"ext\" version=\"20200101\"><DataSets>"
			+ "<DataSet id=\"a\" name=\"A\" category=\"G\" type=\"1\"><Book><Model file=\"a.kdsql\"/></Book></DataSet>"
			+ "<DataSet id=\"b\" name=\"B\" category=\"G\" type=\"1\"><Book><Model file=\"b.kdsql\"/></Book></DataSet>"
			+ "</DataSets></Meta>";

	/**
	 * A data set whose parameter p takes its input values from data set b, referenced by id.
	 * Import is expected to rewrite that dbsource to the id b receives.
	 */
	private static final String REF_XML = "<CtrlDesign><Sql>select 1 as n where 1 = ${p}</Sql><Parameter name=\"p\">"
			+ "<InputCtrl dataBind=\"0\" dbsource=\"b\" textField=\"n\" valueField=\"n\"/></Parameter></CtrlDesign>";

	@BeforeAll
	public static void init() {
		TestDB.init();
		QingInitializeHelper.initializeOnStart();
	}

	@Test
	public void packageExportsAndImportsWithConflictsOverwrittenOrRenamed() throws Exception {
		String owner = newUser();
		// Creates group G through the service; the data field holds its new id.
		String group = call(owner, "saveOrUpdateExtReportGroup", "model", "{\"extReportGroupName\":\"G\"}").get("data").getAsString();
		// saveItem with type 1 creates a data set and with type 0 a report, both in group G.
		String dsId = saveItem(owner, "DS", group, "1");
		String rptId = saveItem(owner, "R", group, "0");
		new DataSetManageDomain(context(owner), TransactionManagementImpl.getInstance(), DBExcuterImpl.getInstance())
				.saveDataSetContent(dsId, DS_XML.getBytes(StandardCharsets.UTF_8));
		Book book = Book.Manager.getNewBook("R");
		book.getSheet(0).getCell(0, 0, true).setValue("=ds.n");
		// The report's define names the data set by id, path and name. dataSetIdOf later reads
		// DbSourceID back from such a define.
		book.getDataSetManager().add(new ExtDataSet(book, "ds", "DbSourceID=" + dsId + ";DSPath=/G;DbSourceName=DS", null));
		new ExtReportManageDomain(context(owner), TransactionManagementImpl.getInstance(), DBExcuterImpl.getInstance(), null)
				.saveExtReportContent(rptId, BookIOUtil.pack(book));

		// The export tree has one group node holding both items.
		JsonArray exportTree = call(owner, "getAllExtReportForExport").getAsJsonObject("data").getAsJsonArray("children");
		assertEquals(1, exportTree.size());
		assertEquals(2, exportTree.get(0).getAsJsonObject().getAsJsonArray("children").size());
		String list = "{\"exportExtReports\":[" + vo(rptId, "R", "0", null) + "," + vo(dsId, "DS", "1", null) + "]}";
		String zipName = call(owner, "confirmExportExtReport", "extReportList", list).get("data").getAsString();
		// The confirm call returns the name of an EXPORT temporary file that holds the zip.
		byte[] zip = ImExportUtil.parseInputStream2Bytes(FileFactory.newFileVisitor(QingTempFileType.EXPORT, zipName).getInputStream());

		Map<String, byte[]> entries = unzip(zip);
		assertTrue(new String(entries.get("package-meta.xml"), StandardCharsets.UTF_8).contains("category=\"G\""));
		// The report entry is looked up as model, File.separator, the id and .kds. The data set
		// entry is looked up as model/, the id and .kdsql.
		Book exported = new KdsToBook().load(new ByteArrayInputStream(entries.get("model" + File.separator + rptId + ".kds")));
		assertEquals("=ds.n", exported.getSheet(0).getCell(0, 0, false).getValue());
		assertEquals(DS_XML, new String(entries.get("model/" + dsId + ".kdsql"), StandardCharsets.UTF_8));

		// A second user imports the zip, so the first import finds nothing in the way.
		String user = newUser();
		String upload = upload(zip);
		JsonArray importTree = call(user, "getSelectableForImportExtReport", "fileName", upload).getAsJsonObject("data").getAsJsonArray("children");
		assertEquals("G", importTree.get(0).getAsJsonObject().get("name").getAsString());
		// The first import reports no conflicts. The new report must then point at the newly
		// created data set, in both its define and T_QING_EXTRPT_REF, and not at the exporter's
		// ids.
		assertEquals(0, importPackage(user, upload, true, null, null).size());
		String newRpt = string("SELECT FID FROM T_QING_EXTRPT_INFO WHERE FNAME = 'R' AND FCREATORID = ?", user);
		String newDs = string("SELECT FID FROM T_QING_DATASET_INFO WHERE FNAME = 'DS' AND FCREATORID = ?", user);
		assertEquals(newDs, dataSetIdOf(newRpt));
		assertEquals(newDs, string("SELECT FREFTOID FROM T_QING_EXTRPT_REF WHERE FREFFROMID = ?", newRpt));

		// A repeat import with firstTimeImport true reports both items as conflicts. Overwriting
		// the report and renaming the data set leaves none: the report keeps its id, and the data
		// set is saved as DS_1, which the report now references.
		assertEquals(2, importPackage(user, upload(zip), true, null, null).size());
		assertEquals(0, importPackage(user, upload(zip), false, "overwrite", "rename").size());
		String renamedDs = string("SELECT FID FROM T_QING_DATASET_INFO WHERE FNAME = 'DS_1' AND FCREATORID = ?", user);
		assertNotNull(renamedDs);
		assertEquals(newRpt, string("SELECT FID FROM T_QING_EXTRPT_INFO WHERE FNAME = 'R' AND FCREATORID = ?", user));
		assertEquals(renamedDs, dataSetIdOf(newRpt));

		// Local edits to the first imported data set and report, so that the effect of the ignore
		// strategy can be checked.
		DataSetManageDomain dataSets = new DataSetManageDomain(context(user), TransactionManagementImpl.getInstance(), DBExcuterImpl.getInstance());
		dataSets.saveDataSetContent(newDs, "mine".getBytes(StandardCharsets.UTF_8));
		new ExtReportManageDomain(context(user), TransactionManagementImpl.getInstance(), DBExcuterImpl.getInstance(), null)
				.saveExtReportContent(newRpt, BookIOUtil.pack(Book.Manager.getNewBook("Mine")));
		// With ignore for both, the local edits survive: the data set still reads mine, and the
		// report's first cell is empty as in the blank book.
		assertEquals(0, importPackage(user, upload(zip), false, "ignore", "ignore").size());
		assertEquals("mine", new String(dataSets.loadExportDataSetContent(newDs), StandardCharsets.UTF_8));
		assertNull(BookIOUtil.unpack(new ExtReportContentDaoImpl(DBExcuterImpl.getInstance()).loadExtReportContent(newRpt))
				.getSheet(0).getCell(0, 0, false));
	}

	@Test
	public void singleKdsAndKdsqlFilesImportIntoTheCurrentGroup() throws Exception {
		String user = newUser();
		Book book = Book.Manager.getNewBook("S");
		book.getSheet(0).getCell(1, 1, true).setValue("x");
		ByteArrayOutputStream kds = new ByteArrayOutputStream();
		// Writes the book straight to KDS format, giving a standalone .kds upload rather than a
		// package.
		new BookToKds().export(book, new KDSDataOutputStream(kds));
		String upload = upload(kds.toByteArray());

		// With an empty current group name, the file is offered under the group named by the
		// literal below and listed under its original file name without the extension.
		JsonObject tree = call(user, "getSelectableForImportExtReport", "fileName", upload, "fileOrignalName", "Single.kds",
				"currentExtReportGroupName", "").getAsJsonObject("data");
		JsonObject groupNode = tree.getAsJsonArray("children").get(0).getAsJsonObject();
		assertEquals("默认分类", groupNode.get("name").getAsString());
		assertEquals("Single", groupNode.getAsJsonArray("children").get(0).getAsJsonObject().get("name").getAsString());
		// Importing into that group stores the report and keeps the value written at row 1, column
		// 1.
		call(user, "importSelectedExtReport", "fileName", upload, "fileOrignalName", "Single.kds", "currentExtReportGroupName", "默认分类",
				"firstTimeImport", "true", "extReportList", "{\"exportExtReports\":[" + vo("Single", "Single", "0", "默认分类") + "]}");
		String id = string("SELECT FID FROM T_QING_EXTRPT_INFO WHERE FNAME = 'Single' AND FCREATORID = ?", user);
		Book stored = BookIOUtil.unpack(new ExtReportContentDaoImpl(DBExcuterImpl.getInstance()).loadExtReportContent(id));
		assertEquals("x", stored.getSheet(0).getCell(1, 1, false).getValue());

		// customType 1 is accepted, and the zip's content entry becomes the stored data set
		// content.
		String kdsql = upload(kdsql("1"));
		call(user, "importSelectedExtReport", "fileName", kdsql, "fileOrignalName", "Q.kdsql", "currentExtReportGroupName", "默认分类",
				"firstTimeImport", "true", "extReportList", "{\"exportExtReports\":[" + vo("Q", "Q", "1", "默认分类") + "]}");
		String dsId = string("SELECT FID FROM T_QING_DATASET_INFO WHERE FNAME = 'Q' AND FCREATORID = ?", user);
		assertEquals(DS_XML, new String(new DataSetManageDomain(context(user), TransactionManagementImpl.getInstance(),
				DBExcuterImpl.getInstance()).loadExportDataSetContent(dsId), StandardCharsets.UTF_8));

		// customType 3 is refused. The message, including the type, is checked as a substring of
		// the whole JSON reply.
		JsonObject refused = call(user, "importSelectedExtReport", "fileName", upload(kdsql("3")), "fileOrignalName", "Q3.kdsql",
				"currentExtReportGroupName", "默认分类", "firstTimeImport", "true", "extReportList",
				"{\"exportExtReports\":[" + vo("Q3", "Q3", "1", "默认分类") + "]}");
		assertTrue(refused.toString().contains("暂不支持当前数据集类型导入：3"));
	}

	@Test
	public void olderPackageRewritesDataSetReferencesAndLeavesLaterExportsAtTheCurrentVersion() throws Exception {
		String user = newUser();
		// The old package's a.kdsql adds an unbound parameter q alongside p, which reads from b.
		String upload = upload(oldPackage());
		String list = "{\"exportExtReports\":[" + vo("a", "A", "1", "G") + "," + vo("b", "B", "1", "G") + "]}";
		JsonObject result = call(user, "importSelectedExtReport", "fileName", upload, "firstTimeImport", "true", "extReportList", list);
		assertEquals(0, result.getAsJsonObject("data").getAsJsonArray("conflictExtreportList").size());
		String newA = string("SELECT FID FROM T_QING_DATASET_INFO WHERE FNAME = 'A' AND FCREATORID = ?", user);
		String newB = string("SELECT FID FROM T_QING_DATASET_INFO WHERE FNAME = 'B' AND FCREATORID = ?", user);
		String content = new String(new DataSetManageDomain(context(user), TransactionManagementImpl.getInstance(),
				DBExcuterImpl.getInstance()).loadExportDataSetContent(newA), StandardCharsets.UTF_8);
		// a's content now names b by the id b received on import rather than by its packaged id.
		assertTrue(content.contains("dbsource=\"" + newB + "\""), content);

		String zipName = call(user, "confirmExportExtReport", "extReportList", "{\"exportExtReports\":[" + vo(newA, "A", "1", "G") + "]}")
				.get("data").getAsString();
		byte[] zip = ImExportUtil.parseInputStream2Bytes(FileFactory.newFileVisitor(QingTempFileType.EXPORT, zipName).getInputStream());
		// Exporting again writes package meta at the current version, not the older version of the
		// input.
		assertTrue(new String(unzip(zip).get("package-meta.xml"), StandardCharsets.UTF_8).contains("version=\"20210808\""));
	}

	@Test
	public void failedReferenceRewriteFailsTheDataSetImport() throws Exception {
		String user = newUser();
		// Builds the DataSetImporter inputs directly: the uploaded files keyed by model file name,
		// and meta and selection both listing a and b in group G.
		Map<String, String> files = new HashMap<String, String>();
		files.put("a.kdsql", upload(REF_XML.getBytes(StandardCharsets.UTF_8)));
		files.put("b.kdsql", upload(DS_XML.getBytes(StandardCharsets.UTF_8)));
		PackageMeta meta = new PackageMeta();
		List<ImExportExtReportVO> selected = new ArrayList<ImExportExtReportVO>();
		for (String id : new String[] { "a", "b" }) {
			ImExportExtReportVO vo = new ImExportExtReportVO();
			vo.setExtreportID(id);
			vo.setExtreportName(id.toUpperCase());
			vo.setExtreportGroupName("G");
			vo.setDataSetType("1");
			DataSetBookObject book = new DataSetBookObject();
			book.setBookFileName(id + ".kdsql");
			DataSetObject dataSet = new DataSetObject();
			dataSet.setImExportExtReportVO(vo);
			dataSet.setBookObject(book);
			meta.getDataSetObjects().add(dataSet);
			selected.add(vo);
		}
		// The executor passed in fails the third insert into T_QING_DATASET_CONTENT. The import is
		// expected to surface that as ImportExtReportException rather than complete.
		DataSetImporter importer = new DataSetImporter(context(user), TransactionManagementImpl.getInstance(), thirdContentSaveFails(), null);
		assertThrows(ImportExtReportException.class, () -> importer.doImport(files, selected, meta, true,
				new ArrayList<ImExportExtReportVO>(), new HashMap<String, String>()));
	}

	@Test
	public void bookThatCannotBeWrittenFailsTheExport() throws Exception {
		// A temporary export file whose text is not a book, so neither book object can write it
		// into the zip.
		String file = ImExportUtil.writeBytesToExportTempFile("not a book".getBytes(StandardCharsets.UTF_8));
		ExtReportBookObject extReportBook = new ExtReportBookObject();
		extReportBook.setBookFileName(file);
		BookObject book = new BookObject();
		book.setBookFileName(file);
		ZipOutputStream zos = new ZipOutputStream(new ByteArrayOutputStream());
		assertThrows(IOException.class, () -> extReportBook.exportFile("r", zos));
		assertThrows(IOException.class, () -> book.exportFile("r", zos));
		extReportBook.endCleanFiles();
	}

	private static IDBExcuter thirdContentSaveFails() {
		// Counts only content inserts; all other SQL goes straight to DBExcuterImpl.
		AtomicInteger saves = new AtomicInteger();
		return new IDBExcuter() {
			@Override
			public <T> T query(String sql, Object[] params, ResultHandler<T> handler) throws AbstractQingIntegratedException, SQLException {
				return DBExcuterImpl.getInstance().query(sql, params, handler);
			}

			@Override
			public void execute(String sql, Object[] params) throws AbstractQingIntegratedException, SQLException {
				// The match is on the upper-cased SQL with no space before the parenthesis. Any
				// other spelling of the insert passes through uncounted.
				if (sql.toUpperCase().startsWith("INSERT INTO T_QING_DATASET_CONTENT(") && saves.incrementAndGet() == 3) {
					throw new SQLException("write failed");
				}
				DBExcuterImpl.getInstance().execute(sql, params);
			}

			@Override
			public String genStringId(String tableName) throws AbstractQingIntegratedException, SQLException {
				return DBExcuterImpl.getInstance().genStringId(tableName);
			}
		};
	}

	/**
	 * A zip built by hand in the older layout: package-meta.xml plus model/a.kdsql and
	 * model/b.kdsql.
	 */
	private static byte[] oldPackage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(out);
		String withUnboundParameter = REF_XML.replace("</Sql>", "</Sql><Parameter name=\"q\"/>");
		for (String[] entry : Arrays.asList(new String[] { "package-meta.xml", OLD_META },
				new String[] { "model/a.kdsql", withUnboundParameter }, new String[] { "model/b.kdsql", DS_XML })) {
			zos.putNextEntry(new ZipEntry(entry[0]));
			zos.write(entry[1].getBytes(StandardCharsets.UTF_8));
		}
		zos.close();
		return out.toByteArray();
	}

	/**
	 * Reads the selectable tree to learn the package's item ids and fills them into a report entry
	 * and a data set entry. It then adds the given strategies and returns the conflict list from
	 * importSelectedExtReport.
	 */
	private static JsonArray importPackage(String user, String upload, boolean first, String rptStrategy, String dsStrategy) throws Exception {
		JsonObject rpt = JsonParser.parseString(vo(null, "R", "0", "G")).getAsJsonObject();
		JsonObject ds = JsonParser.parseString(vo(null, "DS", "1", "G")).getAsJsonObject();
		JsonObject meta = call(user, "getSelectableForImportExtReport", "fileName", upload).getAsJsonObject("data");
		// Only the first group's children are read. An item with extRptType 0 sets the report
		// entry's id and any other sets the data set entry's, so with several of one kind the last
		// one wins.
		for (JsonElement node : meta.getAsJsonArray("children").get(0).getAsJsonObject().getAsJsonArray("children")) {
			JsonObject item = node.getAsJsonObject();
			("0".equals(item.get("extRptType").getAsString()) ? rpt : ds).addProperty("extreportID", item.get("id").getAsString());
		}
		rpt.addProperty("strategy", rptStrategy);
		ds.addProperty("strategy", dsStrategy);
		String list = "{\"exportExtReports\":[" + rpt + "," + ds + "]}";
		return call(user, "importSelectedExtReport", "fileName", upload, "firstTimeImport", String.valueOf(first), "extReportList", list)
				.getAsJsonObject("data").getAsJsonArray("conflictExtreportList");
	}

	/**
	 * Takes the stored report's first data set and returns the DbSourceID from its define string.
	 */
	private static String dataSetIdOf(String rptId) throws Exception {
		Book book = BookIOUtil.unpack(new ExtReportContentDaoImpl(DBExcuterImpl.getInstance()).loadExtReportContent(rptId));
		return RunReportParam.splitDefineToMap(book.getDataSetManager().getAt(0).getDefine()).get("DbSourceID");
	}

	/**
	 * A minimal .kdsql zip: customType goes into field.properties and the content entry holds
	 * DS_XML.
	 */
	private static byte[] kdsql(String customType) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(out);
		zos.putNextEntry(new ZipEntry("field.properties"));
		zos.write(("#fields\nisUseFilterUI=false\ncustomType=" + customType + "\n").getBytes(StandardCharsets.UTF_8));
		zos.putNextEntry(new ZipEntry("content"));
		zos.write(DS_XML.getBytes(StandardCharsets.UTF_8));
		zos.close();
		return out.toByteArray();
	}

	private static Map<String, byte[]> unzip(byte[] zip) throws Exception {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
		// Each entry is read whole into a map keyed by entry name; a repeated name keeps the last
		// entry.
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			entries.put(e.getName(), ImExportUtil.parseInputStream2Bytes(in));
		}
		return entries;
	}

	private static String upload(byte[] bytes) throws Exception {
		IQingFile file = FileFactory.newTempFile(QingTempFileType.UPLOAD);
		// The returned name is what manage.do calls accept as fileName.
		file.write(new CopyWriteCall(new ByteArrayInputStream(bytes), false), true);
		return file.getName();
	}

	/**
	 * Builds one list item as JSON, with the group defaulting to G. Type 0 is also written as
	 * templateType and any other type as dataSetType.
	 */
	private static String vo(String id, String name, String type, String group) {
		JsonObject vo = new JsonObject();
		vo.addProperty("extreportID", id);
		vo.addProperty("extreportName", name);
		vo.addProperty("extreportGroupName", group == null ? "G" : group);
		vo.addProperty("extRptType", type);
		vo.addProperty("0".equals(type) ? "templateType" : "dataSetType", type);
		vo.addProperty("description", "d");
		return vo.toString();
	}

	private static String saveItem(String user, String name, String groupId, String type) throws Exception {
		JsonObject model = new JsonObject();
		model.addProperty("extReportName", name);
		model.addProperty("extReportGroupID", groupId);
		model.addProperty("extRptType", type);
		// dataSetType is 1 only for data sets; reports send it as null.
		model.addProperty("dataSetType", "1".equals(type) ? "1" : null);
		return call(user, "saveOrUpdateExtReport", "model", model.toString()).getAsJsonObject("data").get("extReportID").getAsString();
	}

}
