/*
 * Re-runs the target of a report link, either an embedded chart or a sub-report, with new
 * parameters and returns its rebuilt output. The protected execute method picks the path by target
 * type: "fusionChart" goes to executeChart and every other type goes to executeSubReport.
 * Subclasses supply the public execute, call the protected one once per link target, and use
 * buildErrorMsg to report the names that failed. The report content DAO is created lazily and then
 * shared by later sub-report runs on the same instance.
 */
package kd.bos.mservice.extreport.old.rpts.web.innerlink;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.RunReportParam;
import com.dornemex.bos.datawizard.edd.web.util.ReportBookHelper;
import com.dornemex.bos.extreport.manage.model.ExtReportBO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.cosmic.ctrl.common.util.LogUtil;
import com.dornemex.cosmic.ctrl.ext.immit.ExtHyperLinkAssembler;
import com.dornemex.cosmic.ctrl.ext.immit.ReportProperties;
import com.dornemex.cosmic.ctrl.ext.subrpt.SubReportInfo;
import com.dornemex.cosmic.ctrl.kds.exec.ExecutionContext;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.ExtDataSet;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.IParameter;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.flashchart.FlashChart;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.flashchart.FlashChartModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.extreport.manage.dao.IExtReportContentDao;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportContentDaoImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.ExtReportImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;
import kd.bos.mservice.extreport.old.rpts.web.exception.InnerLinkException;
import kd.bos.mservice.extreport.old.rpts.web.model.LinkModel;
import kd.bos.mservice.extreport.old.rpts.web.util.BeanFactory;
import kd.bos.mservice.extreport.old.rpts.web.util.EmbedObjectHelper;
import kd.bos.mservice.extreport.old.rpts.web.vo.ReportInfo;
import kd.bos.mservice.extreport.runtime.domain.PageManager;
import kd.bos.mservice.extreport.runtime.domain.WebParamAdapter;
import kd.bos.mservice.extreport.runtime.model.bo.ExtReportCache;

import org.apache.log4j.Logger;

/**
 * 联动操作抽象类
 */
public abstract class AbstractInnerLinkWebExec {
	
	/**
	 * Shared by all subclasses, which log per-target failures through it.
	 */
	protected static Logger logger = LogUtil.getPackageLogger(AbstractInnerLinkWebExec.class);
	
	protected QingContext ctx;
	protected IDBExcuter dbExcuter;
	protected Book book;
	
	/**
	 * Page id used to locate the cached sub-report page; when null, executeSubReport returns null
	 * after running the report.
	 */
	protected String pageId;
	
	protected ExtReportContentDaoImpl extReportContentDao;
	
	public AbstractInnerLinkWebExec(Book book, String pageId, QingContext ctx, IDBExcuter dbExcuter) {
		this.ctx = ctx;
		this.dbExcuter = dbExcuter;
		this.pageId = pageId;
		this.book = book;
	}
	
	/**
	 * Creates the DAO on first use from dbExcuter and reuses it afterwards.
	 */
	private IExtReportContentDao getExtReportContentDao() {
		if (this.extReportContentDao == null)
			this.extReportContentDao = new ExtReportContentDaoImpl(dbExcuter);
		return this.extReportContentDao;
	}

	/**
	 * 执行内容，主要用于输出联动结果
	 */
	public abstract LinkModel execute() throws InnerLinkException;

	protected Object execute(String targetType, String linkName, Map<String, IParameter> params) throws Exception {
		if ("fusionChart".equals(targetType)) {
			return executeChart(this.book, linkName, params);
        } else {
        	return executeSubReport(this.book, linkName, params);
        }
	}
	
	/**
	 * 重新获取并返回图表对象。
	 */
	protected Object executeChart(Book book, String linkName, Map<String, IParameter> params) throws InnerLinkException {
		// The chart is looked up by name in this book; if none matches, the method skips to the
		// InnerLinkException at the end.
		FlashChart chart = ExtHyperLinkAssembler.getFlashChartByName(book, linkName);
		if (chart != null) {
			FlashChartModel model = chart.getModel();
			// Marks the chart's data node dirty so that its data is fetched again instead of
			// reused.
			model.getDataNode().setDirty(true);

			// 设置统一填报的参数
			ExecutionContext ctx = book.getDataSetManager().getExecutionContext();
			// Keeps the book-wide parameters so the finally block can put them back after the
			// chart is rebuilt with the link parameters.
			Map oldParams = ctx.getDataSetParameters();
			ctx.setDataSetParameters(params);

			String datasetName = chart.getModel().getDataNode().getFromDataset().getDatasetName();
			ExtDataSet dataset = book.getDataSetManager().getDataSetByName(datasetName);
			List allUnionParam = new ArrayList();

			// 缓存数据源参数
			try {
				// A failure to cache the data-source parameters is only logged, so defaults are
				// then applied against a list that may be empty.
				RunReportParam.cacheDbSourceModel(ctx, new ExtDataSet[] { dataset }, allUnionParam, null);
			} catch (CtrlReportException e) {
				logger.error(e.getMessage(), e);
			}

			// 按数据源参数处理传入参数的默认值
			ReportBookHelper.executeParamsDefaultValue(params, allUnionParam, null);

			try {
				// The returned object is built from the chart model's XML and its name, and the
				// original context parameters are restored whether or not this succeeds.
				return EmbedObjectHelper.reBuildLinkProp(model.getXml(), chart.getName());
			} finally {
				ctx.setDataSetParameters(oldParams);
			}
		}

		throw new InnerLinkException("未找到要联动的图表[" + linkName + "]！");
	}
	
	/**
	 * 重新获取并返回子报表对象。
	 */
	protected Object executeSubReport(Book book, String linkName, Map<String, IParameter> params) throws Exception {
		// linkName must hold exactly one '!' separating sheet and cell, e.g. "'S1'!A1" gives sheet
		// "'S1'"; any other shape returns null.
		String[] arrName = linkName.split("!");
		if (arrName.length != 2)
			return null;
		String sheetName = arrName[0];
		Sheet sheet = book.getSheet(sheetName);
		List<Cell> subReportCells = sheet.getSubReportCells();
		if (subReportCells == null || subReportCells.isEmpty())
			return null;
		Cell targetCell = null;
		for (Cell subCell : subReportCells) {
			// Matches the cell's full name, including the sheet part, against the whole linkName.
			if (subCell.getName(false, true).equals(linkName)) {
				targetCell = subCell;
				break;
			}
		}
		if (targetCell != null) {
			SubReportInfo subReportInfo = targetCell.getSubReportInfo();

			ReportProperties rptProps = subReportInfo.getReportProps();
			String rptId = rptProps.getId();

			// The sub-report's stored content is loaded by the id from its report properties and
			// is used both for the adapter's BO and for the run.
			byte[] bookData = this.getExtReportContentDao().loadExtReportContent(rptId);
			Map<String, DesignParameter> mapDesignParam = new HashMap();

			WebParamAdapter adapter = new WebParamAdapter(ctx, dbExcuter, rptId);
			ExtReportBO extReportBO = new ExtReportBO();
			extReportBO.setData(bookData);
			adapter.setExtReportBO(extReportBO);

			// Defaults are filled into the incoming params only when some were passed; with null
			// params the run gets no linked parameters.
			if (params != null) {
				// 准备子报表的参数
				try {
					adapter.preapareForSubReport();
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
				List allUnionParam = adapter.getAllUnionParam();
				ReportBookHelper.executeParamsDefaultValue(params, allUnionParam, rptProps);
			}

			// mapDesignParam starts empty and is passed here before it goes to executeSubReport
			// with the loaded content.
			RunReportParam.putDefalutListParamsMap(ctx, mapDesignParam);

			ExtReportVO extReportVO = new ExtReportVO();
			extReportVO.setExtReportName(rptProps.getName());
			extReportVO.setExtReportID(rptId);
			extReportBO.setExtReportVO(extReportVO);

			// 执行子报表
			Book subBook = null;
			// A failed run is wrapped in InnerLinkException so that callers record it as a failed
			// link target.
			try {
				subBook = adapter.executeSubReport(params, mapDesignParam, bookData);
			} catch (Exception e) {
				logger.error("联动子报表失败!", e);
				throw new InnerLinkException("联动子报表失败!", e);
			}
			subReportInfo.setBook(subBook);

			ReportImpl subReportImpl = null;
			ExtReportCache cachePage = null;
			if (this.pageId != null) {
				String name = linkName;

				// Drops the first and last characters of the sheet part, e.g. "'S1'!A1" becomes
				// "S1!A1", before it is mapped to the page's sub-report id.
				String linkSheetName = linkName.substring(0, name.indexOf('!'));
				linkSheetName = linkSheetName.substring(1, sheetName.length() - 1);
				name = linkSheetName + name.substring(name.indexOf('!'));
				// 重新获取页面上的子报表id
				name = EmbedObjectHelper.reNameSubReportId(this.pageId, name);

				cachePage = PageManager.getCachePage(name);
				ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
				subReportImpl = extReportImpl.getReport();
			}
			if (subReportImpl == null)
				return null;

			// The new book must be set before the current sheet is taken from its first sheet, and
			// that name is copied to the cached page.
			subReportImpl.setBook(subBook);
			subReportImpl.setCurrentSheetName(subBook.getSheet(0).getSheetName());
			cachePage.setCurrentSheetName(subReportImpl.getCurrentSheetName());

			// The model is completed before output is generated from it; the sheet map produced is
			// then stored on the page and the page is cached again.
			BeanFactory.makeupReportModelBhv().behaviour(subReportImpl);

			ReportInfo result = BeanFactory.outputReportBhv().behaviour(ctx, subReportImpl);

			cachePage.setSheetMap(subReportImpl.getSheetMap());

			PageManager.cachePage(cachePage);

			return result;
		}
		throw new InnerLinkException("未找到要联动的子报表[" + linkName + "]！");
	}
	
	/**
	 * 构造错误信息
	 * @param linkModel 联动结果
	 * @param linkErrorNames 联动失败的对象
	 */
	protected final void buildErrorMsg(LinkModel linkModel, List<String> linkErrorNames) {
		// With an empty list, no error message is set.
		if (!linkErrorNames.isEmpty()) {
			StringBuilder errorMessage = new StringBuilder("以下对象联动失败：[");
			for (String errorName : linkErrorNames) {
				// Each name is followed by "]、["; trimming the last two characters leaves a
				// closing bracket, e.g. names a and b give "以下对象联动失败：[a]、[b]".
				errorMessage.append(errorName).append("]、[");
			}
			linkModel.setErrorMessage(errorMessage.substring(0, errorMessage.length() - 2));
		}
	}
}
