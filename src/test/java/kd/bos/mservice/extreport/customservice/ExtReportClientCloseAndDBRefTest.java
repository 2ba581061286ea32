/*
 * Two integration tests that first load the schema and run Qing start-up initialisation. The first
 * caches a report page with template and runtime files, a client id, a book and data set bytes. It
 * then closes that client through the registered client-closed strategy and checks that the files
 * and cached entries are gone and the book is marked as interrupted. The second saves a group, a
 * data set in it, and a PostgreSQL connection referenced by the data set, then checks that the
 * reference detail provider names the data set and builds its path from the group name.
 */
package kd.bos.mservice.extreport.customservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dornemex.bos.extreport.manage.model.ExtReportGroupVO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.init.QingInitializeHelper;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.framework.IClientClosedStrategy;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomain;
import com.dornemex.bos.qing.dbmanage.domain.DBConnectionDomainTest;
import com.dornemex.bos.qing.dbmanage.model.DBConnection;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfo;
import com.dornemex.bos.qing.dbmanage.model.DBRefInfoVO;
import com.dornemex.bos.qing.dbmanage.model.RefFromType;
import com.dornemex.bos.qing.data.model.designtime.source.DBSource;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.test.TestDB;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import kd.bos.mservice.extreport.manage.domain.DataSetManageDomain;
import kd.bos.mservice.extreport.manage.domain.ExtReportManageDomain;
import kd.bos.mservice.extreport.manage.domain.dbref.DBRefDetailProvider;
import kd.bos.mservice.extreport.runtime.domain.PageManager;
import kd.bos.mservice.extreport.runtime.model.bo.ExtReportCache;
import kd.bos.mservice.qingshared.common.db.DBExcuterImpl;
import kd.bos.mservice.qingshared.common.db.TransactionManagementImpl;

/**
 * R6: the client-close cleanup strategy and the DB-connection reference detail provider.
 */
public class ExtReportClientCloseAndDBRefTest {

	@BeforeAll
	public static void init() {
		TestDB.init();
		QingInitializeHelper.initializeOnStart();
	}

	@Test
	public void closingTheClientReleasesItsPage() throws Exception {
		QingContext context = new QingContext();
		context.setUserId("u1");
		context.setSessionID(UUID.randomUUID().toString());
		String clientId = UUID.randomUUID().toString();
		String pageId = UUID.randomUUID().toString();
		// Two temporary files of type EXTREPORT, which the close is expected to delete.
		String template = PageManager.cacheExtData(new byte[] { 1 });
		String runtime = PageManager.cacheExtData(new byte[] { 2 });
		ExtReportCache cache = new ExtReportCache(pageId, "r1");
		cache.setTempletaBookFile(template);
		cache.setRuntimeBookFile(runtime);
		PageManager.cachePage(cache);
		// The page is tied to clientId only through this thread-local request context. It is set
		// just for the cacheClientId call and removed in finally so it cannot leak into later work
		// on this thread.
		ServerRequestInvokeContext.setThreadLocal(new ServerRequestInvokeContext(ServerRequestInvokeContext.CheckerName.RPCServer, "qing", clientId, "1"));
		try {
			PageManager.cacheClientId(pageId);
		} finally {
			ServerRequestInvokeContext.removeThreadLocal();
		}
		Book book = new Book("r1");
		PageManager.cacheBookMap(pageId, book);
		PageManager.cacheDataSetContent(pageId, new byte[] { 3 });

		// The strategy is looked up by its interface. Closing by client id has to find the page
		// through the link recorded above.
		CustomStrategyRegistrar.getStrategy(IClientClosedStrategy.class).closeClient(context, clientId);

		assertFalse(FileFactory.newFileVisitor(QingTempFileType.EXTREPORT, template).exists());
		assertFalse(FileFactory.newFileVisitor(QingTempFileType.EXTREPORT, runtime).exists());
		assertNull(PageManager.getCachePage(pageId));
		assertNull(PageManager.getDataSetContent(pageId));
		// The close also flags the cached book's dependencies as user-interrupted.
		assertTrue(book.getDeps().isUserInterrupted());
	}

	@Test
	public void referenceDetailNamesTheDataSetByGroupPath() throws Exception {
		// A fresh user id keeps this run's group, data set and connection apart from earlier runs.
		String user = "u" + UUID.randomUUID().toString().replace("-", "");
		QingContext context = new QingContext();
		context.setUserId(user);
		ExtReportManageDomain manageDomain = new ExtReportManageDomain(context, TransactionManagementImpl.getInstance(),
				DBExcuterImpl.getInstance(), null);
		ExtReportGroupVO group = new ExtReportGroupVO();
		group.setExtReportGroupName("Sales");
		String groupId = manageDomain.saveOrUpdateExtReportGroup(group, user);
		ExtReportVO dataSet = new ExtReportVO();
		dataSet.setExtReportName("Q1");
		dataSet.setExtReportGroupID(groupId);
		String dataSetId = new DataSetManageDomain(context, TransactionManagementImpl.getInstance(), DBExcuterImpl.getInstance())
				.saveOrUpdateExtReport(dataSet, user).getExtReportID();
		DBConnectionDomain connectionDomain = new DBConnectionDomain(DBExcuterImpl.getInstance(), TransactionManagementImpl.getInstance(), context);
		// The connection is named after the user so that each run saves a distinct one.
		DBConnection connection = connectionDomain.saveDBConnection(DBConnectionDomainTest.connection(user, DBSource.DBType.POSTGRESQL, "5432", user));
		// Records that the data set refers to this connection; loadDBRefInfoByFromId finds this
		// record below.
		connectionDomain.saveConnAndUpdateRef(connection, dataSetId, RefFromType.Extreport);

		List<DBRefInfo> refs = connectionDomain.loadDBRefInfoByFromId(dataSetId, RefFromType.Extreport);
		DBRefInfoVO detail = DBRefDetailProvider.getInstance().getDBRefDetail(refs.get(0));
		assertEquals("Q1", detail.getName());
		// The full path is the group name, a slash, and the data set name.
		assertEquals("Sales/Q1", detail.getFullPath());
		assertEquals(RefFromType.Extreport, detail.getRefFromType());
	}
}
