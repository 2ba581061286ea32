package kd.bos.mservice.extreport.old.rpts.tobi;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.extreport.manage.model.ExtReportBO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.util.CloseUtil;
import com.dornemex.cosmic.ctrl.kds.io.BookIOUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import kd.bos.mservice.extreport.imexport.util.ImExportUtil;
import kd.bos.mservice.extreport.old.analysis.web.solution.filter.BIReportFilter;
import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;
import kd.bos.mservice.extreport.runtime.domain.PageManager;
import kd.bos.mservice.extreport.runtime.domain.WebParamAdapter;
import kd.bos.mservice.extreport.runtime.exception.DataSetNotExistsException;
import kd.bos.mservice.extreport.runtime.model.bo.ExtReportCache;

/**
 * The shown report of one cached page: its report model (sheets, paging, parameters) and the
 * adapter that holds and runs its book. Both are rebuilt from the page cache when first asked for.
 */
public class ExtReportImpl {

	private final ExtReportCache cache;
	private QingContext qingContext;
	private IDBExcuter dbExcuter;
	private ReportImpl report;
	private WebParamAdapter adapter;

	public ExtReportImpl(ExtReportCache cache) {
		this.cache = cache;
	}

	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * On first use the report takes the page's sheets, current sheet and parameters; parameters the
	 * page does not hold yet are collected from the report's data sets.
	 */
	public ReportImpl getReport() throws DataSetNotExistsException, IOException {
		if (report == null) {
			report = new ReportImpl(cache.getExtReportID());
			report.setPageId(cache.getPageId());
			if (cache.getSheetMap() != null) {
				report.addAllSheet(cache.getSheetMap());
			}
			report.setCurrentSheetName(cache.getCurrentSheetName());
			report.setAllUnionParam(cache.getAllUnionParam());
		}
		if (report.getAllUnionParam() == null) {
			getFilter();
		}
		return report;
	}

	/**
	 * Collects the parameters of the report's data sets into the report and the page; the filter
	 * shows them.
	 */
	public BIReportFilter getFilter() throws DataSetNotExistsException, IOException {
		WebParamAdapter paramAdapter = getAdapter(cache);
		try {
			paramAdapter.prepare();
		} catch (CtrlReportException e) {
			throw new DataSetNotExistsException("报表引用的数据集不存在或已被删除", e);
		}
		List<DesignParameter> allUnionParam = paramAdapter.getAllUnionParam();
		cache.setAllUnionParam(allUnionParam);
		if (report != null) {
			report.setAllUnionParam(allUnionParam);
		}
		return new BIReportFilter(allUnionParam);
	}

	/**
	 * The adapter over the page's template book; its book is the page's live book, else the last
	 * run's book file.
	 */
	public WebParamAdapter getAdapter(ExtReportCache cachePage) throws IOException {
		if (adapter == null) {
			adapter = new WebParamAdapter(qingContext, dbExcuter, cachePage.getExtReportID());
			ExtReportBO extReportBO = new ExtReportBO();
			extReportBO.setExtReportVO(cachePage.getExtReportVO());
			extReportBO.setData(readBookFile(cachePage.getTempletaBookFile()));
			adapter.setExtReportBO(extReportBO);
			Book book = PageManager.getBook(cachePage.getPageId());
			if (book == null && cachePage.getRuntimeBookFile() != null
					&& !cachePage.getRuntimeBookFile().equals(cachePage.getTempletaBookFile())) {
				book = BookIOUtil.unpack(readBookFile(cachePage.getRuntimeBookFile()));
			}
			if (book != null) {
				adapter.setBook(book);
			}
			adapter.setAllUnionParam(cachePage.getAllUnionParam());
		}
		return adapter;
	}

	private static byte[] readBookFile(String fileName) throws IOException {
		InputStream in = FileFactory.newFileVisitor(QingTempFileType.EXTREPORT, fileName).getInputStream();
		try {
			return ImExportUtil.parseInputStream2Bytes(in);
		} finally {
			CloseUtil.close(in);
		}
	}
}
