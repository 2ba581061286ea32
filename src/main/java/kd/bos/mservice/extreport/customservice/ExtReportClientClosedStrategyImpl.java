/*
 * Cleans up after a report client closes by finding the page cached for that client and releasing
 * what that page holds. The cached report entry supplies the runtime and template book files to
 * delete. The session entry, the cached data set content and the page's book are then handled in
 * that order. Listener registration and removal have empty bodies.
 */
package kd.bos.mservice.extreport.customservice;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.framework.manage.IClientClosedListener;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.common.strategy.framework.IClientClosedStrategy;
import com.dornemex.bos.qing.util.StringUtils;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import kd.bos.mservice.extreport.runtime.domain.PageManager;
import kd.bos.mservice.extreport.runtime.model.bo.ExtReportCache;

public class ExtReportClientClosedStrategyImpl implements IClientClosedStrategy{

	@Override
	public String getId() {
		// Returns the interface's class name rather than this class's name, so the strategy's id
		// is the same as the strategy type it implements.
		return IClientClosedStrategy.class.getName();
	}

	@Override
	public void closeClient(QingContext qingContext, String clientID) {
		String pageId = PageManager.getCachedPageId(clientID);
		// A client with no cached page id has nothing to clean up, so the method stops before
		// touching the session or PageManager.
		if (StringUtils.isEmpty(pageId)) {
			return;
		}
		// The cache entry must be read before it is removed, because it is the only source of the
		// two book file references deleted next.
		ExtReportCache cache = QingSessionUtil.getCache(ExtReportCache.getCacheKey(pageId), ExtReportCache.class);
    	if (cache != null) {
			PageManager.removeBookFile(qingContext, cache.getRuntimeBookFile());
    		PageManager.removeBookFile(qingContext, cache.getTempletaBookFile());
    		QingSessionUtil.remove(ExtReportCache.getCacheKey(pageId));
    	}
    	// This step and the interrupt flag run even when no session cache entry was found, as long
    	// as a page id exists.
    	PageManager.removeDataSetContent(pageId);
    	markInterrupted(pageId);
	}
	
	/**
	 * Sets the user-interrupted flag on the page's book dependencies; a page whose book is already
	 * gone is skipped.
	 */
	private void markInterrupted(String pageId) {
		Book book = PageManager.getBook(pageId);
		if (book != null) {
			book.getDeps().setUserInterrupted(true);
		}
	}

	@Override
	public void registClosedListener(IClientClosedListener listener) {		
	}

	@Override
	public void removeListener(String listenerKey) {		
	}
}
