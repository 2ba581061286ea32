package kd.bos.mservice.extreport.runtime.domain;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.server.task.ServerRequestInvokeContext;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFileWriter;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import kd.bos.mservice.extreport.runtime.model.bo.ExtReportCache;

/**
 * Caches of the opened report pages. The page state goes to the user's session (and stays in
 * this JVM while the session entry exists); packed books go to EXTREPORT temp files; the live
 * books, data set contents and client-to-page links stay in this JVM.
 */
public class PageManager {

	/**
	 * For the current thread: null reads data set content from the database, TRUE reads it and
	 * caches it, FALSE prefers the cached content.
	 */
	public static final ThreadLocal<Boolean> refreshDataSet = new ThreadLocal<Boolean>();

	private static final String PARAM_KEY_PREFIX = "qing_rpt_param_";

	private static final Map<String, ExtReportCache> pages = new ConcurrentHashMap<String, ExtReportCache>();
	private static final Map<String, Book> books = new ConcurrentHashMap<String, Book>();
	private static final Map<String, byte[]> dataSetContents = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, String> clientPages = new ConcurrentHashMap<String, String>();

	/**
	 * Writes the packed book to a new temp file and returns the file name.
	 */
	public static String cacheExtData(byte[] data) throws IOException {
		IQingFile file = FileFactory.newTempFile(QingTempFileType.EXTREPORT);
		IQingFileWriter writer = file.createWriter();
		try {
			writer.getOutputStream().write(data);
			writer.close(null);
		} catch (IOException e) {
			writer.close(e);
			throw e;
		}
		return file.getName();
	}

	public static void removeBookFile(QingContext qingContext, String fileName) {
		if (fileName != null) {
			FileFactory.clearTempFile(QingTempFileType.EXTREPORT, fileName);
		}
	}

	public static void cachePage(ExtReportCache cache) {
		pages.put(cache.getPageId(), cache);
		QingSessionUtil.set(ExtReportCache.getCacheKey(cache.getPageId()), JsonUtil.encodeToString(cache));
	}

	/**
	 * Null once the page has left the session.
	 */
	public static ExtReportCache getCachePage(String pageId) {
		ExtReportCache stored = QingSessionUtil.getCache(ExtReportCache.getCacheKey(pageId), ExtReportCache.class);
		if (stored == null) {
			pages.remove(pageId);
			return null;
		}
		ExtReportCache cache = pages.get(pageId);
		return cache == null ? stored : cache;
	}

	/**
	 * Links the client of the current call to the page, so that closing the client releases it.
	 */
	public static void cacheClientId(String pageId) {
		String clientID = ServerRequestInvokeContext.staticGetClientID();
		if (clientID != null) {
			clientPages.put(clientID, pageId);
		}
	}

	public static String getCachedPageId(String clientID) {
		return clientID == null ? null : clientPages.get(clientID);
	}

	public static void cacheBookMap(String pageId, Book book) {
		books.put(pageId, book);
	}

	public static Book getBook(String pageId) {
		return books.get(pageId);
	}

	public static void cacheDataSetContent(String dataSetID, byte[] content) {
		dataSetContents.put(dataSetID, content);
	}

	public static byte[] getDataSetContent(String dataSetID) {
		return dataSetContents.get(dataSetID);
	}

	/**
	 * A data set page has the data set ID as its page ID.
	 */
	public static void removeDataSetContent(String pageId) {
		dataSetContents.remove(pageId);
	}

	/**
	 * Keeps the parameter values in the user's session and returns the key to fetch them with.
	 */
	public static String addCacheParam(String paramValues) {
		String paramCacheId = UUID.randomUUID().toString();
		QingSessionUtil.set(PARAM_KEY_PREFIX + paramCacheId, paramValues);
		return paramCacheId;
	}

	public static String getCacheParam(String paramCacheId) {
		return QingSessionUtil.get(PARAM_KEY_PREFIX + paramCacheId);
	}
}
