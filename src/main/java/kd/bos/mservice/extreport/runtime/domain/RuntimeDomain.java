package kd.bos.mservice.extreport.runtime.domain;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dornemex.bos.datawizard.edd.ctrlreport.bo.KSQLReportBO;
import com.dornemex.bos.datawizard.edd.ctrlreport.model.CtrlReportUtil;
import com.dornemex.bos.datawizard.edd.ctrlreport.util.ExtStringUtil;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.IInputCtrl;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InputState;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InputType;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.TreeStructType;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CycleException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.DataSetContentNotExistsException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.InvalidParamInputException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignCommonQuery;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignDataExecutor;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignQueryModel;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignUtil;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.RunReportParam;
import com.dornemex.bos.datawizard.edd.tobi.util.ExtFilterParamUtil;
import com.dornemex.bos.datawizard.edd.web.filter.CtrlType;
import com.dornemex.bos.datawizard.edd.web.filter.DataType;
import com.dornemex.bos.datawizard.edd.web.filter.F7ParamDescription;
import com.dornemex.bos.datawizard.edd.web.filter.ReportParamDescription;
import com.dornemex.bos.datawizard.edd.web.vo.Entry;
import com.dornemex.bos.datawizard.edd.web.vo.KsqlRowset;
import com.dornemex.bos.datawizard.edd.web.vo.TreeNodeEntry;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.extreport.utils.StringUtils;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.common.session.QingSessionUtil;
import com.dornemex.bos.qing.filesystem.manager.CopyWriteCall;
import com.dornemex.bos.qing.filesystem.manager.FileFactory;
import com.dornemex.bos.qing.filesystem.manager.api.IQingFile;
import com.dornemex.bos.qing.filesystem.manager.model.QingTempFileType;
import com.dornemex.bos.qing.publish.domain.CommonPublishDomain;
import com.dornemex.bos.qing.publish.model.PublishOperTypeEnum;
import com.dornemex.bos.qing.util.DateUtils;
import com.dornemex.bos.qing.util.JsonUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StackTraceUtil;
import com.dornemex.bos.report.ext.web.scheme.po.ExtFilterScheme;
import com.dornemex.cosmic.ctrl.common.util.StringUtil;
import com.dornemex.cosmic.ctrl.data.modal.DefObj;
import com.dornemex.cosmic.ctrl.ext.fulfil.ExecutorUtil;
import com.dornemex.cosmic.ctrl.ext.fulfil.SnapReportControlModel;
import com.dornemex.cosmic.ctrl.extcommon.variant.Variant;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.HyperlinkCalculableProps;
import com.dornemex.cosmic.ctrl.kds.expans.model.innerlink.model.InnerLinkTargets;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.kds.model.struct.node.CellBlockNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.JAXBException;

import kd.bos.mservice.extreport.designer.domain.ExtFilterSchemeDomain;
import kd.bos.mservice.extreport.manage.dao.IExtReportContentDao;
import kd.bos.mservice.extreport.manage.dao.IExtReportDao;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportContentDaoImpl;
import kd.bos.mservice.extreport.manage.dao.impl.ExtReportDaoImpl;
import kd.bos.mservice.extreport.manage.domain.DataSetManageDomain;
import kd.bos.mservice.extreport.manage.model.DataSetVO;
import kd.bos.mservice.extreport.old.analysis.web.export.ExportType;
import kd.bos.mservice.extreport.old.analysis.web.pagesetup.PageSetup;
import kd.bos.mservice.extreport.old.analysis.web.pagesetup.PageSetupFactory;
import kd.bos.mservice.extreport.old.analysis.web.solution.filter.FilterScheme;
import kd.bos.mservice.extreport.old.analysis.web.solution.filter.ShareStrategy;
import kd.bos.mservice.extreport.old.rpts.tobi.ExtReportImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.man.SheetImpl;
import kd.bos.mservice.extreport.old.rpts.web.exception.InnerLinkException;
import kd.bos.mservice.extreport.old.rpts.web.filter.FilterSchemeInfo;
import kd.bos.mservice.extreport.old.rpts.web.innerlink.CellInnerLinkWebExec;
import kd.bos.mservice.extreport.old.rpts.web.model.LinkModel;
import kd.bos.mservice.extreport.old.rpts.web.model.LinkParamVo;
import kd.bos.mservice.extreport.old.rpts.web.util.BeanFactory;
import kd.bos.mservice.extreport.old.rpts.web.util.ReportBookHelper;
import kd.bos.mservice.extreport.old.rpts.web.vo.FilterInfo;
import kd.bos.mservice.extreport.old.rpts.web.vo.ReportInfo;
import kd.bos.mservice.extreport.old.rpts.web.vo.SheetInfo;
import kd.bos.mservice.extreport.old.rpts.web.vo.TableInfo;
import kd.bos.mservice.extreport.runtime.exception.DataSetExecuteException;
import kd.bos.mservice.extreport.runtime.exception.DataSetInvalidParamException;
import kd.bos.mservice.extreport.runtime.exception.DataSetNoPermissionException;
import kd.bos.mservice.extreport.runtime.exception.DataSetNotExistsException;
import kd.bos.mservice.extreport.runtime.exception.ExtReportException;
import kd.bos.mservice.extreport.runtime.exception.ExtReportNoPermissionException;
import kd.bos.mservice.extreport.runtime.exception.ExtReportNotExistsException;
import kd.bos.mservice.extreport.runtime.model.bo.ExtReportCache;
import kd.bos.mservice.extreport.runtime.model.vo.DataSetRuntimeInfo;
import kd.bos.mservice.extreport.runtime.model.vo.ExtReportRuntimeInfo;
import kd.bos.mservice.extreport.runtime.model.vo.SetupModel;

// 远程调用的整体流程
// 1、加载报表
// 2、查询过滤方案
// 3、应用过滤方案
// 4、拿到交叉表数据

public class RuntimeDomain {
	/**
	 * Supplies the current user id for creator and owner checks and the locale for parameter
	 * captions; it is also handed to every lazily created domain and to each cached report object
	 * on every call.
	 */
	private QingContext qingContext;
	/**
	 * Only passed on to the lazily created data-set, filter-scheme and publish domains; this class
	 * never uses it directly.
	 */
	private ITransactionManagement tx;
	/**
	 * Shared executor for the DAOs, the domains and the cached report objects; it is re-attached
	 * to the cached report on every page-based call because the cached object may have been built
	 * under another request.
	 */
	private IDBExcuter dbExcuter;

	/**
	 * The DAOs and domains below start as null and are built once by their getters; a later setter
	 * call does not reach an object that was already built.
	 */
	private IExtReportContentDao extReportContentDao;
	private IExtReportDao extReportDao;
	private ExportDomain exportDomain;
	private ExtFilterSchemeDomain filterSchemeDomain;
	private DataSetManageDomain dataSetManageDomain;
	private CommonPublishDomain commonPublishDomain;
	
	/**
	 * Bit masks tested against the publish "no operation" value: a set bit hides the matching
	 * operation. A value of 12 (4 | 8) hides both export and print, a value of 4 hides only
	 * export.
	 */
	static final private int ANALYSIS_EXPORT = 4; //导出功能标识
	static final private int ANALYSIS_PRINT = 8; //打印功能标识

	/**
	 * Must be set before the first getter call, since the domains built lazily copy this context
	 * at creation.
	 */
	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	/**
	 * Builds the content DAO on first use with whatever executor is set at that moment and reuses
	 * it afterwards.
	 */
	private IExtReportContentDao getExtReportContentDao() {
		if (extReportContentDao == null) {
			extReportContentDao = new ExtReportContentDaoImpl(dbExcuter);
		}
		return extReportContentDao;
	}

	/**
	 * Same lazy pattern as the content DAO: built once from the current executor, then reused for
	 * report metadata lookups.
	 */
	private IExtReportDao getExtReportDao() {
		if (extReportDao == null) {
			extReportDao = new ExtReportDaoImpl(dbExcuter);
		}
		return extReportDao;
	}

	/**
	 * Created without context; the export methods receive everything they need from the report
	 * object passed to them.
	 */
	private ExportDomain getExportDomain() {
		if (exportDomain == null) {
			exportDomain = new ExportDomain();
		}
		return exportDomain;
	}

	/**
	 * Built once with the context, transaction and executor present at first use; used only by
	 * loadDataSetInfo to read data-set metadata.
	 */
	private DataSetManageDomain getDataSetManageDomain() {
		if (dataSetManageDomain == null) {
			dataSetManageDomain = new DataSetManageDomain(qingContext, tx, dbExcuter);
		}
		return dataSetManageDomain;
	}

	/**
	 * The filter-scheme domain gets the context, transaction and executor only here, at creation,
	 * so it keeps the values that were current on first use.
	 */
	private ExtFilterSchemeDomain getFilterSchemeDomain() {
		if (filterSchemeDomain == null) {
			filterSchemeDomain = new ExtFilterSchemeDomain();
			filterSchemeDomain.setQingContext(qingContext);
			filterSchemeDomain.setTx(tx);
			filterSchemeDomain.setDbExcuter(dbExcuter);
		}
		return filterSchemeDomain;
	}

	/**
	 * Checks that a report exists and that the caller may open it, throwing instead of returning a
	 * value. A call arriving through a hyperlink is accepted when a fresh link stamp is found in
	 * the session; any other call passes only if checkPermission is false or the caller created
	 * the report.
	 */
	public void initExtReport(String extReportID, boolean checkPermission,
			boolean isHyperlink, String paramCacheId)
			throws ExtReportNotExistsException, AbstractQingIntegratedException,
			SQLException, ExtReportNoPermissionException {
        // A missing report row fails before any permission logic runs, so a deleted report always
        // reports "not exists" rather than "no permission".
        ExtReportVO extReportVO = getExtReportDao().loadExtReportByID(extReportID);
        if (extReportVO == null) {
        	throw new ExtReportNotExistsException("该报表不存在或已被删除");
        }
        // The hyperlink path needs both the flag and a cache id; if either is missing the plain
        // creator check below applies.
        if (isHyperlink && paramCacheId != null) {
            try{
                // The stamp is read from the session under a key built from the cache id; without
                // a stamp the call falls back to the creator check. With a stamp, access is
                // refused when it is more than 60 behind DateUtils.currentTimeStamp(): stamp 1000
                // with now 1061 is refused, with now 1060 it is allowed.
                String timestamp = QingSessionUtil.get("qing_rpt_linked_"+paramCacheId);
                if (timestamp == null) {
                    if (checkPermission && !qingContext.getUserId().equals(extReportVO.getCreatorId()))
                        throw new ExtReportNoPermissionException("您没有权限查看该报表");
                } else if ((DateUtils.currentTimeStamp() - Long.parseLong(timestamp)) > 60L)
                    throw new ExtReportNoPermissionException("您没有权限查看该报表");
            }finally{
                // Removing the key in finally makes each link stamp single-use, whether the check
                // passed or threw.
                QingSessionUtil.remove("qing_rpt_linked_"+paramCacheId);
            }
        }else if(checkPermission && !qingContext.getUserId().equals(extReportVO.getCreatorId())){
        	// With checkPermission false any user passes; otherwise only the report's creator may
        	// open it.
        	throw new ExtReportNoPermissionException("您没有权限查看该报表");
        }
	}

	/**
	 * Opens a report for viewing: caches its stored content as a book file, registers a new page
	 * under a random id and returns the runtime info built by the cache entry, with export and
	 * print rights cut down by the publish settings. The returned page id is the key every later
	 * page-based call in this class needs.
	 */
	public ExtReportRuntimeInfo loadExtReportInfo(String extReportID, String publishId) throws Exception {
		ExtReportVO extReportVO = getExtReportDao().loadExtReportByID(extReportID);
		byte[] data = getExtReportContentDao().loadExtReportContent(extReportID);
		// The cached file name serves as both template and runtime book; later runs compare the
		// runtime file against the template so the template is never deleted.
		String dataName = PageManager.cacheExtData(data);

		// A random id per open means two opens of the same report get independent pages and cached
		// state.
		String pageId = UUID.randomUUID().toString();
		ExtReportCache cacheMeta = new ExtReportCache(pageId, extReportID);
		cacheMeta.setTempletaBookFile(dataName);
		cacheMeta.setRuntimeBookFile(dataName);
		cacheMeta.setExtReportVO(extReportVO);
		// The page must be stored before cacheClientId and getCachePage below, which look it up by
		// this id.
		PageManager.cachePage(cacheMeta);

		PageManager.cacheClientId(pageId);
		// Reading the page back yields the report object and runtime info derived from the cached
		// metadata; the context and executor are attached before any of them is used.
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);
		ExtReportRuntimeInfo runtimeInfo = cachePage.getReportInfo();
		// Passing the publish id may switch off export or print on the returned info; see
		// setPublishOperValueMap.
		setPublishOperValueMap(runtimeInfo, publishId);
		return runtimeInfo;
	}

	/**
	 * Loads the query model of a data set and maps only the "content not exists" failure to
	 * DataSetNotExistsException so callers see the same error as for a missing data set; any other
	 * CtrlReportException is rethrown unchanged.
	 */
	private CtrlDesignQueryModel initDataSetModel(String dataSetId)
			throws Exception {
		try {
			return KSQLReportBO.initModel(qingContext,dataSetId, null);
		} catch (CtrlReportException e) {
			if (e instanceof DataSetContentNotExistsException) {
				throw new DataSetNotExistsException("该数据集不存在或已被删除", e);
			} else {
				throw e;
			}
		}
	}

	/**
	 * 加载数据集的基本信息
	 */
	public DataSetRuntimeInfo loadDataSetInfo(String dataSetId) throws Exception {
		try {
			// This is the only method here that sets the refresh flag to true; every data-set
			// method resets it in finally so the value does not outlive the call.
			PageManager.refreshDataSet.set(true);
			PageManager.cacheClientId(dataSetId);
			DataSetVO dataSetVO = getDataSetManageDomain().loadDataSet(dataSetId);
			// Metadata is checked before the model is built, so a missing data set fails with the
			// not-exists error instead of a model error.
			if (dataSetVO == null)
				throw new DataSetNotExistsException("该数据集不存在或已被删除");
			// Only the creator may view a data set; there is no permission flag to skip this
			// check.
			if(!qingContext.getUserId().equals(dataSetVO.getCreatorId()))
				throw new DataSetNoPermissionException("您没有权限查看该数据集");

			DataSetRuntimeInfo dataSetRuntimeInfo = new DataSetRuntimeInfo();
			dataSetRuntimeInfo.setDataSetId(dataSetId);
			dataSetRuntimeInfo.setDataSetName(dataSetVO.getDataSetName());
			dataSetRuntimeInfo.setDataSetGroupId(dataSetVO.getDataSetGroupID());
			dataSetRuntimeInfo.setDescription(dataSetVO.getDescription());


			CtrlDesignQueryModel model = initDataSetModel(dataSetId);
			CtrlDesignCommonQuery commonQuery = model.getCommonQuery();

			// hasModel reflects whether the common query carries a model; hasFilter below is true
			// only when the query defines at least one parameter, so null and empty lists both
			// give false.
			dataSetRuntimeInfo.setHasModel(!commonQuery.isNullModel());

			List<DesignParameter> parameters = model.getCommonQuery().getParameters();
			boolean hasFilter = parameters != null && parameters.size() > 0;
			dataSetRuntimeInfo.setHasFilter(hasFilter);

			return dataSetRuntimeInfo;
		} finally {
			PageManager.refreshDataSet.remove();
		}

	}

	/**
	 * 加载数据集的过滤方案
	 */
	public FilterInfo getDataSetFilterAndSchemaList(String dataSetId) throws Exception {
		try {
			// The filter-loading and execution paths set the flag to false and clear it in
			// finally, the same as loadDataSetInfo.
			PageManager.refreshDataSet.set(false);
			FilterInfo filterInfo = new FilterInfo();
			CtrlDesignQueryModel model = initDataSetModel(dataSetId);
			CtrlDesignCommonQuery commonQuery = model.getCommonQuery();

			List<DesignParameter> parameters = commonQuery.getParameters();

			// 获取拼装 sql 需要数据
			Map<String, DesignParameter> mapDesignParameter = new LinkedHashMap<String, DesignParameter>();
			// Fills the map with the parameters needed to build the SQL; the map keeps insertion
			// order, so later default processing sees parameters in definition order.
			RunReportParam.getExecuteParam(parameters, mapDesignParameter);

			// 设置引用参数及默认值
			RunReportParam.putDefalutListParamsMap(qingContext, mapDesignParameter);

			// 处理参数默认值
			for (DesignParameter parameter : parameters) {
				// Each parameter's default is resolved with the full list and map available, so a
				// default that refers to another parameter can read that parameter's value.
				RunReportParam.processDefaultValue(qingContext, parameter, parameters, mapDesignParameter);
			}
			// 转换为前台展示对象相关信息
			List<ReportParamDescription> paramDescriptions = translateParams(
					qingContext, parameters, null, dataSetId);
			// The descriptions come from translateParams with no SQL data-source map and the
			// data-set id used as the report id.
			filterInfo.setParamList(paramDescriptions);//设置查询参数

			// 过滤参数关联关系
			Map<String, List<String>> paramRef = buildParamRef(paramDescriptions);


			List<FilterSchemeInfo> schemeList = new ArrayList<FilterSchemeInfo>(10);

			FilterSchemeInfo filterSchemeInfo = new FilterSchemeInfo();
			// The computed default scheme is always first in the list; stored schemes follow it.
			FilterScheme defaultFilterScheme = getDefaultFilterScheme(parameters);
			filterSchemeInfo.setCaption(defaultFilterScheme.getCaption());
			filterSchemeInfo.setValue(defaultFilterScheme.toString());
			schemeList.add(filterSchemeInfo);

			// Data sets list only the user's own schemes, and the share strategy returned to the
			// client is fixed to user-only.
			getFilterSchemesNotDefault(dataSetId, ShareStrategy.USER_ONLY, schemeList);

			filterInfo.setSchemeList(schemeList);//参数方案列表
			filterInfo.setShareStrategy(ShareStrategy.USER_ONLY.ordinal());


			// A remembered last-used scheme tells the client to enter that scheme directly;
			// without one the default-enter fields stay unset.
			ExtFilterScheme lastUseScheme = getFilterSchemeDomain().findLastUseFilterScheme(dataSetId);
			if (lastUseScheme != null) {
				filterInfo.setHasDefaultEnter(true);
				filterInfo.setDefaultEnter(lastUseScheme.getName());
			}

			filterInfo.setAssociate(paramRef);


			return filterInfo;
		} finally {
			PageManager.refreshDataSet.remove();
		}
	}

	/**
	 * 应用过滤条件 取数集合，列名集合
	 */
	public HashMap<String, Object> applyDataSetFilter(String dataSetId, int limit, String paramValues) throws Exception {
		// Runs a data set with submitted filter values and returns its column names in result-set
		// order plus the rows as lower-cased-key maps of display strings. Execution failures are
		// wrapped with the SQL text and stack trace so the client can show what was run.
		try {
			PageManager.refreshDataSet.set(false);
			CtrlDesignQueryModel model = initDataSetModel(dataSetId);
			CtrlDesignCommonQuery commonQuery = model.getCommonQuery();
			List<DesignParameter> parameters = commonQuery.getParameters();
			// isApplyFilter is false, so hidden parameters are not filled here; getExecuteParams
			// replaces them with their defaults.
			Map<String, String> paramMap = getParamMap(parameters, paramValues, "value", false);
			// 参数类型的处理
			Map<String, DesignParameter> executeParams = getExecuteParams(
					parameters, paramMap);
			// 设置引用参数及默认值
			RunReportParam.putDefalutListParamsMap(qingContext, executeParams);

			Map mapResult = null;
			// Runs from offset 0 up to the caller's limit, with template caching switched off.
			try {
			    // 执行查询 模板缓存传false
				mapResult = CtrlDesignDataExecutor.execute(qingContext, model, executeParams, null, 0, limit, false, null);
			} catch (Exception e) {
			    // The model's SQL is read only after a failure, for the error text; the original
			    // exception is kept only as a stack-trace string.
			    String sql = model.getSql();
				throw new DataSetExecuteException("数据集执行异常，请检查执行语句|||\nSqlContent： \n" + sql + "\n\n" + StackTraceUtil.getStackTrace(e));
			}
			// The row set is taken from the executor's result map under this fixed key.
			ResultSet resultSet = (ResultSet) mapResult.get("6xx8xxRowset");

			// 所有列名
			List<String> columnNames = new ArrayList<>();
			// Metadata columns are 1-based, hence i + 1; a result with no columns gives an empty
			// name list.
			for (int i = 0; i < resultSet.getMetaData().getColumnCount(); i++) {
				columnNames.add(resultSet.getMetaData().getColumnName(i + 1));
			}
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("columnNames", columnNames);
			// Consumes the result set; it is read once, after the column names.
			resultMap.put("resultList", setDataToList(resultSet));
			return resultMap;
		} finally {
			PageManager.refreshDataSet.remove();
		}

	}

	/**
	 * Copies every row of the result set into a map keyed by lower-cased column name, turning each
	 * non-null value into a display string while null values stay null. An empty result set gives
	 * an empty list.
	 */
	private List<Map<String, Object>> setDataToList(ResultSet rs) throws SQLException{
		List<Map<String, Object>> lst = new ArrayList<Map<String, Object>>(10);
		ResultSetMetaData rsmd = rs.getMetaData();
		int len = rsmd.getColumnCount();
		// The formatters are created per call, so no SimpleDateFormat instance is shared between
		// threads.
		DateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
		while(rs.next()){
			Map<String, Object> map = new HashMap<String, Object>(len);
			for(int i=1; i <= len; i++){
				Object obj = rs.getObject(i);
				int type = rsmd.getColumnType(i);
				switch (type) {
				// Text, numeric and boolean columns go through String.valueOf, so a DECIMAL 12.50
				// becomes "12.50" and a BOOLEAN true becomes "true".
				case java.sql.Types.VARCHAR:
				case java.sql.Types.NVARCHAR:
				case java.sql.Types.CHAR:
				case java.sql.Types.NCHAR:
				case java.sql.Types.LONGVARCHAR:
				case java.sql.Types.LONGNVARCHAR:
				case java.sql.Types.DOUBLE:
				case java.sql.Types.FLOAT:
				case java.sql.Types.BIGINT:
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.BOOLEAN:
				case java.sql.Types.INTEGER:
				case java.sql.Types.SMALLINT:
				case java.sql.Types.TINYINT:
					if (obj != null){
						obj = String.valueOf(obj);
					}
					break;
				// DATE columns keep only the day, for example "2020-01-31"; TIME keeps hours to
				// seconds and TIMESTAMP keeps milliseconds.
				case java.sql.Types.DATE:
					if (obj != null){
						obj = dateFormat.format(obj);
					}
					break;
				case java.sql.Types.TIME:
					if (obj != null){
						obj = timeFormat.format(obj);
					}
					break;
				case java.sql.Types.TIMESTAMP:
					if (obj != null){
						obj = timestampFormat.format(obj);
					}
					break;
				// Any other column type falls back to the value's own toString.
				default:
					if (obj != null){
						obj = obj.toString();
					}
					break;
				}
				// Two columns whose names differ only by case land on the same key, and the later
				// column overwrites the earlier one.
				map.put(rsmd.getColumnName(i).toLowerCase(), obj);
			}
			lst.add(map);
		}
		return lst;
	}

	// 获取需要执行的参数
	private Map<String, DesignParameter> getExecuteParams(List<DesignParameter> currentList, Map<String, String> paramMap)
			throws DataSetInvalidParamException {
		// Builds the name-to-parameter map for execution, writing each submitted value into the
		// parameter object itself, so the parameters of the loaded model are changed in place.
		// Invalid input stops the whole build with DataSetInvalidParamException.
		Map<String, DesignParameter> mapDesignParameter = new HashMap<String, DesignParameter>();

		for (DesignParameter parameter : currentList) {
			String name = parameter.getName();
			// A parameter with no submitted value gets null here, which validation sees as an
			// empty input.
			String value = paramMap.get(name);
			// 隐藏的参数值以默认值为准
			if (parameter.getInputState() == InputState.HIDDEN) {
				// Hidden parameters ignore anything submitted and always run with their
				// design-time default.
				value = parameter.getDefaultValue();
			}

			// 是否合法的输入
			try {
				// Validation happens before the value is stored, so a rejected value never reaches
				// the parameter.
				RunReportParam.isValidInput(parameter, value);
			} catch (InvalidParamInputException e) {
			    throw new DataSetInvalidParamException(e.getMessage(), e.getCause());
			}
			// A null value leaves the parameter's existing current value in place rather than
			// clearing it.
			if (value != null) {
				parameter.setCurentValue(value);
			}
			mapDesignParameter.put(name, parameter);
		}
		// The final pass lets RunReportParam add the entries it needs on top of the map built
		// above.
		RunReportParam.getExecuteParam(currentList, mapDesignParameter);

		return mapDesignParameter;
	}

	/**
	 * Prepares the filter panel for a cached page: it applies any hyperlink values to the
	 * parameters, converts them into front-end descriptions, stores the descriptions on the report
	 * and lists the schemes under the share strategy of the last used scheme. excuteExtReport
	 * later reads those stored descriptions, so this must run first.
	 */
	public FilterInfo getFilter(String pageId, String paramCacheId, String schemaBiztagId) throws Exception {
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);
		ReportImpl reportImpl = extReportImpl.getReport();
		List<DesignParameter> allUnionParam = reportImpl.getAllUnionParam();

		// Hyperlink values are written into the parameters before translation so that the
		// descriptions carry the linked values as defaults.
		boolean isHyperLink = handleHyperLinkParams(paramCacheId, allUnionParam);
		WebParamAdapter paramAdapter = extReportImpl.getAdapter(cachePage);
		//过滤参数转换
		List<ReportParamDescription> paramList = RuntimeDomain.translateParams(qingContext, allUnionParam, paramAdapter.getSqlDbMap(), reportImpl.getReportId());

		// The parameter list is saved on the cached page before the scheme lookups below.
		cachePage.setAllUnionParam(allUnionParam);
		PageManager.cachePage(cachePage);
		//设置过滤参数到报表传输模型
		reportImpl.setParamList(paramList);//参数列表
		// When the caller gives no scheme tag, schemes are stored and read under the report id.
		if (schemaBiztagId == null) {
			schemaBiztagId = cachePage.getExtReportID();
		}
		// 上次使用的过滤方案
		ExtFilterScheme lastUseFilterScheme = getFilterSchemeDomain().findLastUseFilterScheme(schemaBiztagId);
		ShareStrategy shareStrategy = null;
		// With no last used scheme the list defaults to user-only schemes; otherwise the stored
		// strategy of that scheme decides which schemes are listed.
		if (lastUseFilterScheme == null) {
			shareStrategy = ShareStrategy.USER_ONLY;
		} else {
			shareStrategy = ShareStrategy.toShareStrategy(lastUseFilterScheme.getShareStrategy());
		}

		// 得到现有的过滤方案
		List<FilterSchemeInfo> schemeList = getFilterSchemes(pageId, shareStrategy, schemaBiztagId);
		// 过滤参数关联关系
		Map<String, List<String>> paramRef = buildParamRef(paramList);
		// paramRef keeps only relations to other parameters, after self-references are removed by
		// buildParamRef.
		FilterInfo filterInfo = new FilterInfo();
		filterInfo.setParamList(paramList);
		filterInfo.setAssociate(paramRef);
		// 是否超链接进来
		filterInfo.setHyperLink(isHyperLink);
		filterInfo.setSchemeList(schemeList);

		// The client receives the strategy as its ordinal, which is also the form in which schemes
		// store it.
		filterInfo.setShareStrategy(shareStrategy.ordinal());
		// 存在上次的过滤方案，则拼装返回值
		if (lastUseFilterScheme != null) {
			filterInfo.setHasDefaultEnter(true);
			filterInfo.setDefaultEnter(lastUseFilterScheme.getName());
		}
		return filterInfo;
	}

	/**
	 * Maps each parameter name to the other parameters it is related to. Self-references are
	 * removed in place from the description's own relation list, and a parameter left with no
	 * relations gets no entry: relations [A, B] on parameter A become [B], while [A] alone yields
	 * nothing.
	 */
	private Map<String, List<String>> buildParamRef(List<ReportParamDescription> paramList) {
		Map<String, List<String>> paramRef = new HashMap<String, List<String>>();
		for (ReportParamDescription define : paramList) {
			String name = define.getName();
			List<String> relations = define.getRelations();
			if (relations != null && !relations.isEmpty()) {
				// Removal goes through the iterator, which is what allows deleting from the list
				// while walking it.
				Iterator<String> iter = relations.iterator();
				while (iter.hasNext()) {
					if (name.equals(iter.next())) {
						iter.remove();
					}
				}
				// 去重后参数不为空，则为有效关联
				if (!relations.isEmpty()) {
					paramRef.put(name, relations);
				}
			}
		}
		return paramRef;
	}

	/**
	 * Lists the default scheme followed by the stored schemes for the given share strategy. The
	 * default scheme is built from the report's parameter defaults and tagged with the requested
	 * strategy; the scheme tag falls back to the cached report id.
	 */
	public List<FilterSchemeInfo> getFilterSchemes(String pageId, ShareStrategy shareStrategy, String schemaBiztagId) throws Exception {
		List<FilterSchemeInfo> schemeList = new ArrayList<FilterSchemeInfo>(10);
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);
		ReportImpl reportImpl = extReportImpl.getReport();
		List<DesignParameter> allUnionParam = reportImpl.getAllUnionParam();
		extReportImpl.getFilter();
		FilterScheme defaultScheme = getDefaultFilterScheme(allUnionParam);
		// The default scheme carries the requested strategy, so its serialized value matches the
		// strategy of the stored schemes listed after it.
		defaultScheme.setShareStrategy(shareStrategy);
		FilterSchemeInfo defaultSchemeInfo = new FilterSchemeInfo();
		defaultSchemeInfo.setCaption(defaultScheme.getCaption());
		defaultSchemeInfo.setValue(defaultScheme.toString());
		schemeList.add(defaultSchemeInfo);

		//得到自定义的过滤方案
		if(schemaBiztagId == null) {
			// Same fallback as getFilter, so both methods read schemes under the same key.
			schemaBiztagId = cachePage.getExtReportID();
		}
		getFilterSchemesNotDefault(schemaBiztagId, shareStrategy, schemeList);
		return schemeList;
	}

	/**
	 * Appends every stored scheme of the tag and strategy to the given list. Each scheme's stored
	 * content is parsed into parameters, and each parameter's stored value and caption become
	 * one-element lists, giving the same shape that saveFilterScheme receives.
	 */
	private void getFilterSchemesNotDefault(String schemaBiztagId, ShareStrategy shareStrategy, List<FilterSchemeInfo> schemeList)
			throws Exception {
		int shareStrategyFlag = shareStrategy.ordinal();

		// The domain is queried with the strategy's ordinal, matching how saveFilterScheme stores
		// it.
		List<ExtFilterScheme> schemes = getFilterSchemeDomain().findFilterSchemes(schemaBiztagId, shareStrategyFlag);

		if (schemes != null && !schemes.isEmpty()) {
			for (ExtFilterScheme scheme : schemes) {
				String name = scheme.getName();
				String whereValue = scheme.getContent();
				// The three arrays are sized from the parsed map and filled in its iteration
				// order, so position i of names, values and captions always refers to the same
				// parameter.
				Map<String, DesignParameter> dpMap = RunReportParam.changWhereValueToMapParams(whereValue);
				Object[] defaultValueParams = new Object[dpMap.size()];
				Object[] defaultCaptionParams = new Object[dpMap.size()];
				Object[] nameParams = new Object[dpMap.size()];
				int index = 0;
				Iterator<Map.Entry<String, DesignParameter>> iterator = dpMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, DesignParameter> entry = iterator.next();
					DesignParameter designParameter = entry.getValue();
					String value = designParameter.getCurentValue();
					String text = designParameter.getCurentValueAlias();
					nameParams[index] = designParameter.getName();
					// The stored string is wrapped whole, 0xx1xx joins included; it is not split
					// back into separate values.
					defaultValueParams[index] = Collections.singletonList(value);
					defaultCaptionParams[index] = Collections.singletonList(text);
					index += 1;
				}
				FilterScheme filterScheme = FilterScheme.createFilterScheme(name, defaultValueParams, defaultCaptionParams,
						ShareStrategy.toShareStrategy(scheme.getShareStrategy()), schemaBiztagId, nameParams);
				FilterSchemeInfo schemeInfo = new FilterSchemeInfo();
				schemeInfo.setCaption(filterScheme.getCaption());
				schemeInfo.setValue(filterScheme + "");
				// Each stored scheme keeps its own share strategy, which may differ from the
				// strategy requested.
				schemeInfo.setShareStrategy(filterScheme.getShareStrategy().ordinal());
				schemeList.add(schemeInfo);
			}
		}
	}

	/**
	 * Owner id for a stored scheme: the current user for user-only schemes, null for all-shared
	 * schemes and for any other strategy. For example USER_ONLY gives the user id and ALL gives
	 * null.
	 */
	private String getOwnerId(int shareStrategy) {
		String ownerId = null;
		if (ShareStrategy.ALL.ordinal() != shareStrategy) {
			if (ShareStrategy.USER_ONLY.ordinal() == shareStrategy) {
				ownerId = qingContext.getUserId();
			}
		}
		return ownerId;
	}

	/**
	 * 保存过滤方案
	 *
	 * @param valueParams   参数数组，每个元素代表一个参数，该元素为一个列表，代表该参数被选中的值
	 * @throws AbstractQingIntegratedException
	 */
	public FilterSchemeInfo saveFilterScheme(String reportId, List<DesignParameter> allUnionParam, String schemeName, ShareStrategy shareStrategy,
			boolean isDefaultChange, Object[] valueParams, Object[] captionParams, Object[] nameParams)
			throws AbstractQingIntegratedException, JAXBException, SQLException {
		// Saves a named scheme built from parallel arrays of names, selected-value lists and
		// caption lists, then returns its caption, serialized value and share strategy. A name
		// containing "script", "iframe", "<" or ">" is not saved; the returned info is only
		// flagged invalid.
		FilterSchemeInfo info = new FilterSchemeInfo();
		if (schemeName.contains("script") || schemeName.contains("iframe") || schemeName.contains("<") || schemeName.contains(">")) {
			info.setInvalid(true);
			return info;
		}

		FilterScheme scheme = FilterScheme.createFilterScheme(schemeName, valueParams, captionParams, shareStrategy, reportId, nameParams);
		ExtFilterScheme extFilterScheme = new ExtFilterScheme();
		extFilterScheme.setName(schemeName);
		// Owner and strategy are stored together; owner is null unless the strategy is user-only.
		extFilterScheme.setOwnerId(getOwnerId(shareStrategy.ordinal()));
		extFilterScheme.setReportId(reportId);
		extFilterScheme.setShareStrategy(shareStrategy.ordinal());
		// Marks whether this scheme should be entered directly next time.
		extFilterScheme.setNextDirectlyInto(isDefaultChange);

		// Indexes the report parameters by name so that each saved value can take the design data
		// type of its parameter.
		Map<String, DesignParameter> allUnionParamMap = new LinkedHashMap<>(allUnionParam.size());
		for (DesignParameter dp : allUnionParam) {
			allUnionParamMap.put(dp.getName(), dp);
		}

		int count = nameParams.length;
		Map<String, DesignParameter> paramValues = new LinkedHashMap<>(count);
		for (int index = 0; index < count; index++) {
			String paramName = (String) nameParams[index];
			DesignParameter designParameter = new DesignParameter();
			designParameter.setName(paramName);

			// Every name in nameParams must match a report parameter, because its data type is
			// copied from the matching entry.
			designParameter.setDesignDataType(allUnionParamMap.get(paramName).getDesignDataType());
			List<String> valueParam = (List<String>) valueParams[index];
			StringBuilder sCurentValue = new StringBuilder();
			// Values are joined with the 0xx1xx token, and the same is done for captions: ["a",
			// "b"] becomes "a0xx1xxb", and an empty list becomes "".
			for (String value: valueParam) {
			    if (sCurentValue.length() > 0){
			        sCurentValue.append("0xx1xx");
			    }
			    sCurentValue.append(value);
			}
			designParameter.setCurentValue(sCurentValue.toString());

			List<String> captionParam = (List<String>) captionParams[index];
			StringBuilder sCurentAlias = new StringBuilder();
			for (String caption: captionParam) {
			    if (sCurentAlias.length() > 0){
			        sCurentAlias.append("0xx1xx");
			    }
			    sCurentAlias.append(caption);
			}
			designParameter.setCurentValueAlias(sCurentAlias.toString());
			paramValues.put(paramName, designParameter);
		}
		// The per-parameter values are serialized to XML for storage; getFilterSchemesNotDefault
		// parses this content back.
		String content = CtrlDesignUtil.toFilterSolutionXml(paramValues);
		extFilterScheme.setContent(content);
		getFilterSchemeDomain().saveOrUpdateFilterScheme(extFilterScheme);

		info.setCaption(schemeName);
		info.setValue(scheme.toString());
		info.setShareStrategy(extFilterScheme.getShareStrategy());
		return info;
	}

	// 删除参数方案
	public boolean delFilterScheme(String reportId, String filterName, ShareStrategy shareStrategy) throws AbstractQingIntegratedException, SQLException {
		// Delegates deletion by report, scheme name and share strategy and returns the domain's
		// result unchanged.
		return getFilterSchemeDomain().deleteFilterSchemeByFilterName(reportId, filterName, shareStrategy);
	}

	/**
	 * Builds the scheme named "默认方案" from each parameter's default value and default alias,
	 * skipping empty and separator parameters. The arrays are sized to the full list, so skipped
	 * parameters leave null slots at the end: with three parameters of which the second is a
	 * separator, slots 0 and 1 are filled and slot 2 stays null.
	 */
	private static FilterScheme getDefaultFilterScheme(List<DesignParameter> allUnionParam) {
		int paramSize = allUnionParam != null ? allUnionParam.size() : 0;
		Object[] defaultValueParams = new Object[paramSize];
		Object[] defaultCaptionParams = new Object[paramSize];
		Object[] nameParams = new Object[paramSize];
		int size = -1;
		int j = 0;
		// A null or empty list gives zero-length arrays and a default scheme with no parameters.
		if (allUnionParam != null && (size = allUnionParam.size()) > 0) {
			for (int i = 0; i < size; i++) {
			    DesignParameter dp = allUnionParam.get(i);
			    if (!(InputType.EMPTY.equals(dp.getInputType()) || InputType.Separator.equals(dp.getInputType()))){
			        nameParams[j] = dp.getName();
			        String value = dp.getDefaultValue();
			        // A missing default alias falls back to the default value as the caption.
			        String alias = dp.getDefaultAlias() != null ? dp.getDefaultAlias() : value;
			        defaultValueParams[j] = Collections.singletonList(value);
			        defaultCaptionParams[j] = Collections.singletonList(alias);
			        j++;
			    }
			}
		}

		// No share strategy or report id is attached here; getFilterSchemes sets the strategy on
		// the result afterwards.
		return FilterScheme.createFilterScheme("默认方案", defaultValueParams, defaultCaptionParams, null, null, nameParams);
	}

	/**
	 * 应用过滤条件
	 */
	public ReportInfo applyFilter(String pageId, int shareStrategy, String schemeName, String paramValues, Boolean isDefaultChange) throws Exception {
		// Runs a cached report with the values the user applied, optionally remembering the chosen
		// scheme, then snapshots the computed book, swaps the page's runtime book file, rebuilds
		// the report model and returns the rendered report.
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		String extReportID = cachePage.getExtReportID();
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);

		// When the default-entry choice changes, the scheme relation is updated: "默认方案" is stored
		// as id "0", any other name resolves to the uuid of its first match, and a name with no
		// match stores a null id.
		if (isDefaultChange) {
			String schemeId = null;
			if (schemeName.equals("默认方案")) {
				schemeId = "0";
			} else {
				List<ExtFilterScheme> extFilterSchemes = getFilterSchemeDomain().findFilterSchemes(extReportID, shareStrategy, schemeName);
				if (extFilterSchemes != null && !extFilterSchemes.isEmpty()) {
					schemeId = extFilterSchemes.get(0).getUuid();
				}
			}
			getFilterSchemeDomain().addOrUpdateExtFilterSchemeRelation(extReportID, schemeId, true);
		}

		ReportImpl reportImpl = extReportImpl.getReport();
		WebParamAdapter webParamAdapter = extReportImpl.getAdapter(cachePage);

		List<DesignParameter> allUnionParam = reportImpl.getAllUnionParam();
		// The adapter needs the full parameter list before execute, which reads it to map the
		// submitted values.
		webParamAdapter.setAllUnionParam(allUnionParam);

		// Values and captions are read from the same JSON, picking the "value" and "text" fields
		// of each selected entry.
		Map<String, String> paramMap = getParamMap(allUnionParam, paramValues, "value", false);
		Map<String, String> aliasMap = getParamMap(allUnionParam, paramValues, "text", false);
		try {
			// Invalid input from the adapter is rethrown as the data-set invalid-parameter error
			// that the rest of this class uses.
			webParamAdapter.execute(paramMap, aliasMap, null);
		} catch (InvalidParamInputException e) {
		    throw new DataSetInvalidParamException(e.getMessage(), e.getCause());
		}

		Book book = webParamAdapter.getBook();
		String oldBookFile = cachePage.getRuntimeBookFile();
		//快照机制
		SnapReportControlModel snapReportControlModel = new SnapReportControlModel();
		snapReportControlModel.setSaveHyplink(true);//设置快照保存超链接信息
		// The snapshot keeps hyperlink information, so in-cell links still work when the page is
		// later read back from the cached file.
		String newBookFile = PageManager.cacheExtData(ExecutorUtil.generateShapShot(book, snapReportControlModel));

		// 更新缓存数据
		if (!oldBookFile.equals(cachePage.getTempletaBookFile()) && !oldBookFile.equals(newBookFile)) {
			// The old runtime file is deleted only when it is neither the template nor the new
			// file; on the first run after loading, runtime equals template, so nothing is
			// deleted.
			PageManager.removeBookFile(qingContext, oldBookFile);
		}
		cachePage.setRuntimeBookFile(newBookFile);

		reportImpl.setBook(book);
		//拿到model.xml信息 ,重新创建model
		String curSheetName = book.getActiveSheet().getSheetName();
		// The model is rebuilt for the sheet that is active in the new book.
		reportImpl.setCurrentSheetName(curSheetName);
		BeanFactory.makeupReportModelBhv().behaviour(reportImpl);
		//拿到交叉表数据
		reportImpl.setPageId(pageId);
		// The page id is set before output, which builds the report info from the rebuilt model.
		ReportInfo reportInfo = BeanFactory.outputReportBhv().behaviour(qingContext, reportImpl);
		cachePage.setSheetMap(reportImpl.getSheetMap());
		// The page, with its new sheet map and runtime file, is stored again, and the book is
		// cached under the page id for later paging, sheet switching and links.
		PageManager.cachePage(cachePage);
		PageManager.cacheBookMap(pageId, book);
		return reportInfo;
	}

	/**
	 * 过滤参数联动F7 数据
	 *
	 * @param paramName
	 *            修改过的参数名称
	 * @param textName
	 *            父亲节点显示字段名称
	 * @param valueName
	 *            父亲节点ID字段名称
	 * @param dataSourceType
	 *            父亲节点数据源类型
	 * @param dataSetId
	 *            数据集的ID
	 * @param xmlContent
	 *            SQL xml数据,当数据源是SQL类型时存在
	 * @param paramValues
	 *            当前参数集合
	 * @throws Exception
	 */
	public KsqlRowset getDelaySuppliedValue(String paramName, String textName,
			String valueName, int dataSourceType, String dataSetId,
			String xmlContent, String paramValues) throws Exception {
		// Data-set variant of the cascading F7 lookup: it loads the data set's parameters and
		// delegates to the list-based method, passing the data-set id as the report id. The
		// refresh flag is cleared in finally like the other data-set methods.
		try {
			PageManager.refreshDataSet.set(false);
			CtrlDesignQueryModel model = KSQLReportBO.initModel(qingContext,dataSetId, null);
			CtrlDesignCommonQuery commonQuery = model.getCommonQuery();
			List parameters = commonQuery.getParameters();
			return getDelaySuppliedValue(parameters, paramName, textName, valueName, dataSourceType, dataSetId, xmlContent, paramValues);
		} finally {
			PageManager.refreshDataSet.remove();
		}
	}

	/**
	 * Fetches the candidate rows for an F7 parameter after another parameter changed. Values of
	 * supplier parameters are copied onto their display keys, the tree type of the changed
	 * parameter is looked up, and the rows are returned as flat entries or, for trees, as entries
	 * with id and parent id. An empty or null result gives an empty row set.
	 */
	public KsqlRowset getDelaySuppliedValue(List<DesignParameter> allUnionParam, String paramName, String textName,
			String valueName, int dataSourceType, String reportId, String xmlContent, String paramValues) throws CtrlReportException {
		// The current values arrive as JSON; several values for one parameter are joined with the
		// 0xx1xx token by parseParamValues.
		Map<String, String> params = parseParamValues(paramValues);

		//////////找到改变的参数中，是那个父亲级显示字段／id
		String currentNodeIdName = null;
		String parentNodeIdName = null;
		TreeStructType treeStructType = null;
		// Only the parameter whose name equals paramName is processed, and the loop ends after it.
		for (DesignParameter dp : allUnionParam) {
			if (!dp.getName().equals(paramName)) {
				continue;
			}

			DesignParameter[][] suppliers = null;
			try {
				// A parameter whose supplier chain forms a cycle is skipped, leaving the values
				// and tree type untouched.
				suppliers = dp.getSupplierParams(qingContext, null);
			} catch (CycleException e) {
				continue;
			}
			for (DesignParameter[] supplier : suppliers) {
				// Each supplier pair is read as display parameter at index 0 and source parameter
				// at index 1; incomplete pairs are ignored.
				if (supplier[0] == null || supplier[1] == null) {
					continue;
				}
				String disKey = supplier[0].getName();
				String sourceKey = supplier[1].getName();
				if (params.containsKey(sourceKey)) {
					String value = params.get(sourceKey);
					// If source "a" holds "1" and the pair maps it to display key "b", then params
					// gains b = "1" for the lookup query.
					params.put(disKey, value);
				}
			}

			//判断是否是树形
			if (InputType.F7LIST.equals(dp.getInputType())) {
				// Only F7 list parameters can be trees; one without an input control leaves the
				// tree type null and the rows come back flat.
				IInputCtrl inputCtrl = dp.getInputCtrl();
				if (inputCtrl == null)
					break;
				treeStructType = inputCtrl.getTreeType();
			}

			break;
		}

		// The lookup receives the adjusted values so that dependent parameters filter by their
		// suppliers.
		List lst = ExtFilterParamUtil.getF7SuppliedValue(qingContext, reportId, xmlContent, textName, valueName, dataSourceType, params);

		if (lst == null || lst.isEmpty()) {
			List<Entry> entryList = new ArrayList<Entry>(10);
			KsqlRowset rowSet = new KsqlRowset();
			rowSet.setEntryList(entryList);
			return rowSet;
		}

		//非树形
		if (treeStructType == null) {
			// Rows are read with lower-cased text and value keys, matching the lower-case column
			// keys the lookup rows use.
			List<Entry> entryList = new ArrayList<Entry>(lst.size());
			for (Iterator it = lst.iterator(); it.hasNext();) {
				Entry entry = new Entry();
				HashMap mapitem = (HashMap) it.next();
				entry.setText(CtrlReportUtil.getObjectString(mapitem.get(textName.toLowerCase())));
				entry.setValue(CtrlReportUtil.getObjectString(mapitem.get(valueName.toLowerCase())));
				entryList.add(entry);
			}

			KsqlRowset rowSet = new KsqlRowset();
			rowSet.setEntryList(entryList);
			return rowSet;
		}

		//树形
		List<TreeNodeEntry> entryList = new ArrayList<TreeNodeEntry>(lst.size());
		for (int i = 0; i < lst.size(); i++) {
			TreeNodeEntry entry = new TreeNodeEntry();
			HashMap mapitem = (HashMap) lst.get(i);
			entry.setText(CtrlReportUtil.getObjectString(mapitem.get(textName.toLowerCase())));
			entry.setValue(CtrlReportUtil.getObjectString(mapitem.get(valueName.toLowerCase())));
			entryList.add(entry);
		}

		// These key defaults stay in effect for tree types other than 0 and 1.
		currentNodeIdName = valueName.toLowerCase();
		parentNodeIdName = "parentnodeid";
		switch (treeStructType.getTreeType()) {
		case 0: // 父子结构树

			//数据源类型为6时，id／parentId特殊处理
			if (dataSourceType == 6) {
				// For data-source type 6 with a parent-child tree, the id and parent keys are "id"
				// and "parentId"; otherwise they are the lower-cased names of the tree's current
				// and parent node fields.
				currentNodeIdName = "id";
				parentNodeIdName = "parentId";
			} else {
				currentNodeIdName = treeStructType.getNodeCurrent().getName().toLowerCase();
				parentNodeIdName = treeStructType.getNodeParent().getName().toLowerCase();
			}

			break;
		case 1: // 长编码树
			// A long-number tree is converted by splitting the long number on the node separator,
			// filling the value and "parentnodeid" keys that are read below.
			String longNumberName = treeStructType.getNodeLongNum().getName();
			String nodeSeparator = treeStructType.getNodeSeparator();
			lst = (ArrayList) ExtFilterParamUtil.translateLongNumberTreeType(lst, longNumberName, nodeSeparator,
					currentNodeIdName, parentNodeIdName);
			break;
		default:
			break;
		}

		/////// 转化的key 为小写
		textName = textName.toLowerCase();
		// Lower-casing here only affects the local names; the entries above were already read with
		// lower-cased keys.
		valueName = valueName.toLowerCase();

		// Entries and rows are paired by index, so the row list from the long-number translation
		// is read position by position.
		for (int i = 0; i < entryList.size(); i++) {
			TreeNodeEntry entry = entryList.get(i);
			HashMap mapitem = (HashMap) lst.get(i);

			entry.setId(CtrlReportUtil.getObjectString(mapitem.get(currentNodeIdName)));
			entry.setParentId(CtrlReportUtil.getObjectString(mapitem.get(parentNodeIdName)));
		}

		KsqlRowset rowSet = new KsqlRowset();
		rowSet.setEntryList(entryList);
		return rowSet;
	}

	/**
	 * Page variant of the cascading lookup: it takes the parameters from the cached report, sets
	 * them on the adapter and delegates to the list-based method.
	 */
	public KsqlRowset getDelaySuppliedValue(String pageId, String paramName, String textName, String valueName, int dataSourceType, String reportId,
			String xmlContent, String paramValues) throws Exception {
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);

		ReportImpl reportImpl = extReportImpl.getReport();
		WebParamAdapter webParamAdapter = extReportImpl.getAdapter(cachePage);

		List<DesignParameter> allUnionParam = reportImpl.getAllUnionParam();
		webParamAdapter.setAllUnionParam(allUnionParam);
		return getDelaySuppliedValue(allUnionParam, paramName, textName, valueName, dataSourceType, reportId, xmlContent, paramValues);
	}

	/**
	 * Turns a JSON array of objects with "paramName" and a "paramValues" array into a
	 * name-to-string map. One value gives that value, or "" when it is JSON null; several values
	 * are joined with 0xx1xx, so ["1","2"] gives "10xx1xx2"; an empty array adds no entry and
	 * non-object elements are skipped.
	 */
	private static Map<String, String> parseParamValues(String paramValues) {
		Map<String, String> params = new HashMap<String, String>();
		JsonElement paramValuesJsonElement = JsonParser.parseString(paramValues);
		if (paramValuesJsonElement.isJsonArray()) {
			JsonArray jsonArray = paramValuesJsonElement.getAsJsonArray();
			for (int index = 0, length = jsonArray.size();index  < length ;index++ ) {
				JsonElement o = jsonArray.get(index);
				if (!o.isJsonObject()) {
					continue;
				}
                JsonObject jsonObject = o.getAsJsonObject();
                JsonElement vs = jsonObject.get("paramValues");
                if (!vs.isJsonArray()) {
                    continue;
                }
                JsonArray vsArray = vs.getAsJsonArray();
                String paramName = jsonObject.get("paramName").getAsString();
                if (vsArray.size() == 1) {
                    String paramValue = "";
                    if (!vsArray.get(0).isJsonNull())
                        paramValue = vsArray.get(0).getAsString();
                    params.put(paramName, paramValue);
                } else if (vsArray.size() > 1) {
                    // Unlike the single-value case, JSON nulls among several values are read
                    // directly as strings.
                    String paramValue = vsArray.get(0).getAsString();
                    StringBuilder sb = new StringBuilder();
                    sb.append(paramValue);
                    for (int index2 = 1, length2 = vsArray.size(); index2 < length2; index2++) {
                        sb.append("0xx1xx").append(vsArray.get(index2).getAsString());
                    }
                    params.put(paramName, sb.toString());
                }
            }
		}
		return params;
	}

	/**
	 * Flattens submitted JSON into a name-to-string map for the given parameters, picking each
	 * selected entry's field named by type ("value" or "text"). JSON entries are matched to
	 * parameters by name ignoring case, and a parameter with no entry or no "paramVars" array gets
	 * no key at all. Empty or non-array input returns an empty map.
	 */
	public static Map<String, String> getParamMap(List<DesignParameter> paramlist, String strParams, String type, boolean isApplyFilter) {
		Map<String, String> paramMap = new HashMap<String, String>();
		if (StringUtils.isEmpty(strParams))
			return paramMap;
		JsonElement jsonElement = JsonParser.parseString(strParams);
		if (!jsonElement.isJsonArray())
			return paramMap;
		JsonArray jsonArray = jsonElement.getAsJsonArray();
		int size = -1;
		if (paramlist != null && (size = paramlist.size()) > 0) {
			for (int i = 0; i < size; i++) {
			    DesignParameter dp = null;
			    String paramName = null;
				dp = paramlist.get(i);
				paramName = dp.getName();
				// With isApplyFilter true, hidden parameters take their default value or default
				// alias and ignore the JSON entirely.
				if (dp.getInputState() == InputState.HIDDEN && isApplyFilter) {
					if("value".equals(type)) {
						paramMap.put(paramName, dp.getDefaultValue());
					}else {
						paramMap.put(paramName, dp.getDefaultAlias());
					}
				}else {
					JsonObject oParam = null;
					JsonElement tempParam = null;
					// The first JSON object whose paramName equals the parameter name ignoring
					// case wins; later duplicates are ignored.
					for(int j = 0; j < jsonArray.size(); j++) {
						tempParam = jsonArray.get(j);
						if(!tempParam.isJsonObject()) {
							continue;
						}
						JsonObject jsonObject = tempParam.getAsJsonObject();
						JsonElement paramNameElement = jsonObject.get("paramName");
						// Entries whose paramName is not a primitive are treated as carrying no
						// value for any parameter.
						if(!paramNameElement.isJsonPrimitive()) {//前台没有该参数值
							continue;
						}
						String jsonParamName = paramNameElement.getAsString();
						if(paramName.equalsIgnoreCase(jsonParamName)) {
							oParam = jsonObject;
							break;
						}
					}
					JsonArray arrVar = null;
					if(oParam != null) {
						// Only a "paramVars" array is read; any other shape leaves arrVar null and
						// the parameter is left out of the map.
						JsonElement paramVarsElement = oParam.get("paramVars");
						if(paramVarsElement.isJsonArray()) {
							arrVar = paramVarsElement.getAsJsonArray();
						}
					}
					StringBuilder sbValue = new StringBuilder();
					if(arrVar != null){
						for (int j = 0; j < arrVar.size(); j++) {
							JsonElement paramVarElement = arrVar.get(j);
							if(!paramVarElement.isJsonObject()) {
								continue;
							}
							JsonObject paramVarObject = paramVarElement.getAsJsonObject();
							JsonElement typeJsonElement = paramVarObject.get(type);
							if(typeJsonElement.isJsonPrimitive()) {
								String value = typeJsonElement.getAsString();
								InputType inputType = dp.getInputType();
								// Typed input keeps empty values and splits on ";": ["a;b", "c"]
								// becomes "a0xx1xxb0xx1xxc".
								if (inputType != null && inputType.equals(InputType.INPUT)) {
									if (!value.equals("")) {
										// Semicolons are replaced only in non-empty values; an
										// empty value is still appended with its join token.
										if(value.indexOf(";") != -1) {
											value = ExtStringUtil.replace(value, ";", "0xx1xx");
										}
									}
									sbValue.append(value);
									if (j + 1 < arrVar.size()) {
										sbValue.append("0xx1xx");
									}
								} else {
									// 文本，列表等
									if (!value.equals("")) {
										// For other controls, empty values are skipped entirely,
										// so ["", "x"] yields just "x".
										sbValue.append(value);
										if (j + 1 < arrVar.size()) {
											sbValue.append("0xx1xx");
										}
									}
								}
							}
						}
						// The key is added even when nothing was appended, so an empty selection
						// maps to "".
						paramMap.put(paramName, sbValue.toString());
					}
				}
			}
		}
		return paramMap;
	}

	/**
	 * Applies values cached for a hyperlink to the matching parameters as both default and current
	 * value and alias, and returns whether any cached string was found. It returns true as soon as
	 * the cached string is non-empty, even if no parameter matched.
	 */
	private static boolean handleHyperLinkParams(String paramCacheId, List<DesignParameter> paramlist) {
		String strParams = PageManager.getCacheParam(paramCacheId);
		// A missing or empty cache entry means the page was not opened through a link.
		if (StringUtils.isEmpty(strParams))
			return false;

		//超链接参数，设置默认值
		JsonArray attParam = JsonParser.parseString(strParams).getAsJsonArray();
		if(attParam.size() > 0) {
			int size = -1;
			if (paramlist != null && (size = paramlist.size()) > 0) {
				for (int i = 0; i < size; i++) {
					DesignParameter dp = paramlist.get(i);
					String paramName = dp.getName();
					JsonObject oParam = null;
					for(int j = 0; j < attParam.size(); j++) {
						JsonObject linkParam = attParam.get(j).getAsJsonObject();
						// Link entries are matched by name ignoring case, and the first match is
						// used.
						if (paramName.equalsIgnoreCase(linkParam.get("paramName").getAsString())) {
							oParam = linkParam;
							break;
						}
					}
					if (oParam == null) {
						continue;
					}
					JsonArray arrVar = oParam.get("paramVars").getAsJsonArray();
					String dataType = oParam.get("dataType").getAsString();
					StringBuilder sbValue = new StringBuilder();
					StringBuilder sbText = new StringBuilder();
					for (int j = 0; j < arrVar.size(); j++) {
						JsonObject var = arrVar.get(j).getAsJsonObject();
						String value = var.get("value").getAsString();
						String text = var.get("text").getAsString();
						// A numeric value for a date, date-time or time parameter is read as a
						// decimal date and reformatted as a string; values that are not numbers
						// are kept as given.
						if(DataType.Date.name().equalsIgnoreCase(dataType) && StringUtil.isNumber(value)) {
							Date date = Variant.decimalToCalender(new BigDecimal(value)).getTime();
							value = CtrlReportUtil.sdf_yyyy_MM_dd.get().format(date);
						}
						if(DataType.DateTime.name().equalsIgnoreCase(dataType) && StringUtil.isNumber(value)) {
							Date date = Variant.decimalToCalender(new BigDecimal(value)).getTime();
							value = CtrlReportUtil.sdfDateTime.get().format(date);
						}
						if(DataType.Time.name().equalsIgnoreCase(dataType) && StringUtil.isNumber(value)) {
							Date date = Variant.decimalToCalender(new BigDecimal(value)).getTime();
							value = CtrlReportUtil.sdfTime.get().format(date);
						}
						// Values and captions are joined in step, so the nth value always lines up
						// with the nth caption.
						if(sbValue.length() > 0) {
							sbValue.append("0xx1xx");
							sbText.append("0xx1xx");
						}
						sbValue.append(value);
						sbText.append(text);
					}
					// Writing both default and current fields makes the linked values show as
					// defaults in the filter panel and also be used when the report runs.
					dp.setDefaultValue(sbValue.toString());
					dp.setDefaultAlias(sbText.toString());
					dp.setCurentValue(sbValue.toString());
					dp.setCurentValueAlias(sbText.toString());
				}
			}
		}
		// Reaching here means the cached string was non-empty, regardless of how many parameters
		// changed.
		return true;
	}

	/**
	 * Converts design parameters into front-end descriptions, skipping empty and separator
	 * parameters, so the result can be shorter than the input and excuteExtReport relies on that
	 * same skipping to index it. F7 lists get a richer description with source, selection limit,
	 * tree settings and editability; plain lists only get editability.
	 */
	public static List<ReportParamDescription> translateParams(QingContext qingContext, List<DesignParameter> allUnionParam, Map sqlDbMap, String reportId) throws Exception {
		// 做参数转换
		Locale easLocale = null;
		// Without a context, the plain alias is used as caption instead of the locale-specific
		// one.
		if (qingContext != null) {
			easLocale = qingContext.getIi18nContext().getLanManager().getLocale();
		}

		List<ReportParamDescription> paramList = new ArrayList<ReportParamDescription>(10);
		int size = -1;
		if (allUnionParam != null && (size = allUnionParam.size()) > 0) {
			for (int i = 0; i < size; i++) {
			    DesignParameter dp = allUnionParam.get(i);
			    InputType inputType = dp.getInputType();
			    // Empty and separator parameters produce no description, which keeps this list's
			    // order aligned with the non-skipped parameters.
			    if (InputType.EMPTY.equals(inputType) || InputType.Separator.equals(inputType)){
			        continue;
			    }
			    ReportParamDescription paramDescription;
			    if (InputType.F7LIST.equals(inputType)){
			        F7ParamDescription f7ParamDescription = new F7ParamDescription();
			        paramDescription = f7ParamDescription;

			        IInputCtrl unit = dp.getInputCtrl();
		            if (unit != null ) {
                        DefObj def = unit.getDefDbsource();
                        if (def != null) {
                            f7ParamDescription.setBindSourceName(def.getAlias());

                            // 允许多选且设置了行数限制时取该限制，否则仅单选
                            String maxRestrictNumber = unit.getRowLimit();
                            // Multi-select with a row limit uses the parsed limit; multi-select
                            // without a limit, or single select, gives 1. A limit of "50" with
                            // multi-select allowed gives 50.
                            if (unit.isAllowMultipleSelected() && maxRestrictNumber != null) {
                                f7ParamDescription.setMaxRestrictNumber(Integer.parseInt(maxRestrictNumber));
                            } else {
                                f7ParamDescription.setMaxRestrictNumber(1);
                            }
                        }

                        TreeStructType treeStructType = unit.getTreeType();
                        if (treeStructType != null) {
                            boolean isTree = false;
                            // Tree types 0 and 1 mark the control as a tree; -1 and any other
                            // value do not.
                            switch (treeStructType.getTreeType()) {
                            case -1:
                                isTree = false;
                                break;
                            case 0:
                            case 1:
                                isTree = true;
                                break;
                            default:
                                isTree = false;
                                break;
                            }
                            f7ParamDescription.setIsTree(isTree);
                            f7ParamDescription.setTreeExpandLevel(treeStructType.getTreeExpandLevel());
                        }
                        // Editability is set whenever an input control exists, independent of the
                        // data source and tree settings.
                        f7ParamDescription.setEditable(unit.isAllowEdit());
			        }
			    }else{
			        paramDescription = new ReportParamDescription();
			        // Plain list controls copy editability from their input control when one is
			        // present.
			        if (InputType.LIST.equals(inputType)){
			            IInputCtrl unit = dp.getInputCtrl();
                        if (unit != null ) {
	                        paramDescription.setEditable(unit.isAllowEdit());
                        }
			        }
			    }
				//关联关系
				DesignParameter[] rela = dp.getRelatedParams();
				// Related parameter names are copied as they are, self-references included;
				// buildParamRef removes those later.
				if (rela != null && rela.length != 0) {
					List<String> relation = new ArrayList<String>(rela.length);
					for (int k = 0; k < rela.length; k++) {
						relation.add(rela[k].getName());
					}
					paramDescription.setRelations(relation);
				}

				paramDescription.setDataType(ExtFilterParamUtil.translateDataType(dp.getDesignDataType()));
				// A parameter that may not be null is marked required.
				paramDescription.setRequired(!dp.isAllowNull());
				paramDescription.setName(dp.getName());
				paramDescription.setState(ExtFilterParamUtil.translateState(dp.getInputState()));
				// 取多语言的参数名称
				paramDescription.setText(easLocale == null ? dp.getAliasName() : dp.getAliasName(easLocale));
				// The control type and its details are filled in last, with the SQL data-source
				// map and the full parameter list available.
				ExtFilterParamUtil.translateCtrlType(qingContext, dp, paramDescription, reportId, true, sqlDbMap, allUnionParam);
				paramList.add(paramDescription);
			}
		}
		return paramList;
	}

	/**
	 * 执行扩展报表
	 */
	public ReportInfo excuteExtReport(String pageId, String paramCacheId) throws Exception {
		// Runs a cached report for the first time or on a hyperlink refresh. With a cache id the
		// values come from the cached link JSON; otherwise each parameter's default value and
		// alias are used. It then snapshots the book, swaps the runtime file, rebuilds the model
		// and renders the report.
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);

		String paramName; // 参数名
		Map<String, String> paramMap = new HashMap<String, String>(); // 参数key-value值
		Map<String, String> aliasMap = new HashMap<String, String>(); // 参数text值
		WebParamAdapter webParamAdapter = extReportImpl.getAdapter(cachePage);
		ReportImpl reportImpl = extReportImpl.getReport();
		List<DesignParameter> allUnionParam = reportImpl.getAllUnionParam();
		webParamAdapter.setAllUnionParam(allUnionParam);
		List<ReportParamDescription> paramList = reportImpl.getParamList();


		// A non-empty cache id means a hyperlink refresh, and every value is read from the cached
		// JSON through getParamMap.
		if (paramCacheId != null && !"".equals(paramCacheId)) {
			// 超链接刷新
			String paramJson = PageManager.getCacheParam(paramCacheId);
			paramMap = getParamMap(allUnionParam, paramJson, "value", false);
			aliasMap = getParamMap(allUnionParam, paramJson, "text", false);
		} else {
			DesignParameter dp;
			if (allUnionParam != null && !allUnionParam.isEmpty()) {
			    String value;
			    String alias;
			    InputType inputType;
			    int size = allUnionParam.size();
				// i walks all parameters while j counts only those that are not empty or
				// separator, because the stored description list from getFilter skips exactly
				// those types; j therefore points at the matching description.
				for (int i = 0, j = 0; i < size; i++) {
				    dp = allUnionParam.get(i);
				    paramName = dp.getName();

				    value = dp.getDefaultValue();
				    alias = dp.getDefaultAlias();
				    // Defaults are copied only when non-empty, so a parameter with an empty
				    // default gets no entry unless a case below adds one.
				    if (!StringUtil.isEmptyString(value)){
    					paramMap.put(paramName, value);
    					aliasMap.put(paramName, alias);
				    }

				    inputType = dp.getInputType();
				    // Empty and separator parameters always store their default, even an empty
				    // one, and do not advance j.
				    if (InputType.EMPTY.equals(inputType) || InputType.Separator.equals(inputType)){
				        //对于分隔符/空白，保存其默认值
				        paramMap.put(paramName, value);
	                    aliasMap.put(paramName, alias);
				        continue;
				    }
					// Stand-alone checkboxes are reset by setDefaultParam using their description
					// at index j.
					if (InputType.ALONE_CHECKBOX.equals(inputType)) {
						ReportParamDescription paramDescription = paramList.get(j);
						setDefaultParam(paramDescription, paramMap, aliasMap, dp);
					}
					j++;
				}
			}
		}
		try {
			// The cache id is passed through so the adapter can tell a hyperlink run from a normal
			// one.
			webParamAdapter.execute(paramMap, aliasMap, paramCacheId);
		} catch (InvalidParamInputException e) {
		    throw new DataSetInvalidParamException(e.getMessage(), e.getCause());
		}
		Book book = webParamAdapter.getBook();
		String oldBookFile = cachePage.getRuntimeBookFile();
		SnapReportControlModel snapReportControlModel = new SnapReportControlModel();
		snapReportControlModel.setSaveHyplink(true);//设置快照保存超链接信息
		String newBookFile = PageManager.cacheExtData(ExecutorUtil.generateShapShot(book, snapReportControlModel));

		// 更新缓存数据
		if (!oldBookFile.equals(cachePage.getTempletaBookFile()) && !oldBookFile.equals(newBookFile)) {
			// Same file handling as applyFilter: the template file is kept and the new snapshot
			// replaces the previous runtime file.
			PageManager.removeBookFile(qingContext, oldBookFile);
		}
		cachePage.setRuntimeBookFile(newBookFile);

		// 重新获取ModelXml
		String curSheetName = book.getActiveSheet().getSheetName();
		reportImpl.setCurrentSheetName(curSheetName);
		// The active sheet name is stored on both the report and the cached page so that later
		// paging and sheet calls start from it.
		cachePage.setCurrentSheetName(curSheetName);
		reportImpl.setPageId(pageId);
		reportImpl.setBook(book);
		// The model must be rebuilt after the book and sheet are set, since the output step below
		// reads from it.
		BeanFactory.makeupReportModelBhv().behaviour(reportImpl);

		ReportInfo reportInfo = BeanFactory.outputReportBhv().behaviour(qingContext, reportImpl);
		cachePage.setSheetMap(reportImpl.getSheetMap());
		PageManager.cachePage(cachePage);
		PageManager.cacheBookMap(pageId, book);
		return reportInfo;
	}

	/**
	 * Gives a stand-alone checkbox its starting value: a CheckBox control takes the value and text
	 * of its default entry, any other control type gets empty strings for both, replacing any
	 * default already in the maps.
	 */
	private void setDefaultParam(ReportParamDescription paramDescription,
			Map paramMap, Map aliasMap, DesignParameter dp) {
		String paramName = dp.getName();
		String ctrlType = paramDescription.getCtrlType();
		//复选框取默认项的value和text值，其余控件置为空
		if (CtrlType.CheckBox.name().equals(ctrlType)) {
	        // The checkbox default is expected to be an Entry holding both value and text.
	        Entry entry = (Entry) paramDescription.getDefaultValue();
	        paramMap.put(paramName, entry.getValue());
	        aliasMap.put(paramName, entry.getText());
		} else {
            paramMap.put(paramName, "");
            aliasMap.put(paramName, "");
		}
	}


	/**
	 * Built lazily with the context, transaction and executor current at first use.
	 */
	private CommonPublishDomain getCommonPublishDomain() {
		if (commonPublishDomain == null) {
			commonPublishDomain = new CommonPublishDomain(qingContext, tx, dbExcuter);
		}
		return commonPublishDomain;
	}

	/**
	 * Turns off export or print on the runtime info when the publish settings block them. Only the
	 * LONGER entry of the loaded map is read; when it is absent both permissions keep the values
	 * set by the cache entry.
	 */
	private void setPublishOperValueMap(ExtReportRuntimeInfo extReportRuntimeInfo, String publishId)
			throws AbstractQingIntegratedException, SQLException {
		//拿出发布后所有需要屏蔽操作的集合。目前需要屏蔽的是导出和打印
		Map<String, Integer> noOperValueMap = getCommonPublishDomain().loadPublishOperList(publishId, null, true);
		// A blocked value of 8 clears print only, 4 clears export only and 12 clears both.
		Integer noOperValue = noOperValueMap.get(PublishOperTypeEnum.LONGER.getType());
		if (noOperValue != null) {
			//对应标识位被置上，表示该操作被屏蔽
			if((noOperValue & ANALYSIS_EXPORT) == ANALYSIS_EXPORT) {
				// Permissions are only ever cleared here, never granted.
				extReportRuntimeInfo.setHasExportPermission(false);
			}
			if((noOperValue & ANALYSIS_PRINT) == ANALYSIS_PRINT) {
				extReportRuntimeInfo.setHasPrintPermission(false);
			}

		}
	}


	/**
	 * Renders one page of rows of the current sheet. With a page index the sheet's row window is
	 * moved before output; without one the window from the previous call is used.
	 */
	public TableInfo loadFragment(String pageId, Integer pageIndex) throws Exception {
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);
		ReportImpl reportImpl = extReportImpl.getReport();
		if (pageIndex != null) {
		    SheetImpl sheetModel = reportImpl.getCurrentSheet();
		    // The first row of the page is rows-per-page times the index: 100 rows per page and
		    // index 2 start at row 200.
		    int startRow = sheetModel.getPerNum() * pageIndex;
		    sheetModel.setEndRow(startRow - 1);
		    sheetModel.setStartRow(startRow);
		}

		TableInfo tableInfo = BeanFactory.outputTableBhv().behaviour(reportImpl, qingContext);
		cachePage.setSheetMap(reportImpl.getSheetMap());
		PageManager.cachePage(cachePage);
		return tableInfo;
	}
	/**
	 * Changes the current sheet of a cached page. With switchOnly the name is just recorded and
	 * null is returned; otherwise the book is reloaded through the adapter and the sheet is
	 * rendered.
	 */
	public SheetInfo switchSheet(String pageId, String sheetName, boolean switchOnly) throws Exception {
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);
		ReportImpl reportImpl = extReportImpl.getReport();
		SheetInfo sheetInfo = null;
		// 设置缓存的当前sheeetName
		cachePage.setCurrentSheetName(sheetName);
		// The cached page always takes the new name first, so a later call sees it even when no
		// rendering happens here.
		if(switchOnly) {
			reportImpl.setCurrentSheetName(sheetName);
		}else {
			reportImpl.setBook(extReportImpl.getAdapter(cachePage).getBook());
			sheetInfo = BeanFactory.outputSheetBhv().behaviour(qingContext, reportImpl, sheetName);
			cachePage.setSheetMap(reportImpl.getSheetMap());
		}
		PageManager.cachePage(cachePage);
		return sheetInfo;
	}

	/**
	 * Exports the current report to PDF, XLS or XLSX, copies the file into a temporary export file
	 * and returns that file's name. The type string is compared ignoring case, and any other type
	 * throws ExtReportException.
	 */
	public String exportToFile(String pageId, Map<String, String> params) throws Exception {
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);
		ReportImpl reportImpl = extReportImpl.getReport();
		reportImpl.setBook(extReportImpl.getAdapter(cachePage).getBook());
		String exportType = params.get("exportType");
		File exportFile = null;
		// PDF export reads its page layout from the "exportSetting" JSON, decoded into a
		// SetupModel and turned into a PageSetup.
		if(ExportType.TYPE_PDF.equalsIgnoreCase(exportType) ){
			//pdf数据处理
			String jsonExportSetting = params.get("exportSetting");
			SetupModel setupModel = JsonUtil.decodeFromString(jsonExportSetting, SetupModel.class);
			PageSetup pageSetup = PageSetupFactory.buildPageSetup(setupModel);
			exportFile = getExportDomain().exportToPdf(reportImpl, pageSetup);
		}else {
			String jsonExportConfig = params.get("isMegerExport");
			// Merge export is on unless "isMegerExport" is given; any given text other than
			// "true", ignoring case, turns it off.
			boolean isMegerExport = true;
			if (!StringUtil.isEmptyString(jsonExportConfig)) {
				isMegerExport = Boolean.parseBoolean(jsonExportConfig);
			}
			if (ExportType.TYPE_EXCEL.equalsIgnoreCase(exportType) ) {
				exportFile = getExportDomain().exportToXsl(reportImpl, isMegerExport);
			} else if (ExportType.TYPE_EXCEL2007.equalsIgnoreCase(exportType)) {
				exportFile = getExportDomain().exportToXlsx(reportImpl, isMegerExport);
			}else {
				throw new ExtReportException("不支持的报表导出格式："+exportType);
			}
		}
		// The exported file is copied into a temporary file of the export type, and that file's
		// name is what callers use to fetch it.
		IQingFile qingFile = FileFactory.newTempFile(QingTempFileType.EXPORT);
		try {
			qingFile.write(new CopyWriteCall(new FileInputStream(exportFile), false), true);
		} catch (FileNotFoundException e) {
			LogUtil.error(e.getMessage(), e);
		} catch (IOException e) {
			// I/O failures during the copy are rethrown as ExtReportException.
			throw new ExtReportException(e);
		}
		return qingFile.getName();
	}

	/**
	 * Stores the JSON of parameter values and returns its cache id, which getFilter,
	 * excuteExtReport and handleHyperLinkParams use to read the values back.
	 */
	public String cacheParamValues(String paramValues) {
		return PageManager.addCacheParam(paramValues);
	}

	/**
	 * Expands one tree row of the current sheet: the book is reloaded from the adapter, the row at
	 * rowIdx is rendered to the requested level, and the updated sheet map is saved with the page.
	 */
	public TableInfo lazyLoadTree(String pageId, Integer rowIdx, Integer treeLevel) throws Exception {
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);
		ReportImpl reportImpl = extReportImpl.getReport();

		reportImpl.setBook(extReportImpl.getAdapter(cachePage).getBook());

		TableInfo tableInfo = BeanFactory.outputTableTreeBhv().behaviour(reportImpl, rowIdx, treeLevel, qingContext);
		cachePage.setSheetMap(reportImpl.getSheetMap());
		PageManager.cachePage(cachePage);
		return tableInfo;
	}

	/**
	 * Follows an in-cell link on a cached page: it loads the page's book and delegates to the
	 * static method with the link source wrapped in a LinkParamVo.
	 */
	public LinkModel cellInnerLink(String pageId, String currentSheetName, String linkSrc) throws Exception {
		ExtReportCache cachePage = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cachePage.getExtReportImpl();
		extReportImpl.setQingContext(qingContext);
		extReportImpl.setDbExcuter(dbExcuter);
		Book book = extReportImpl.getAdapter(cachePage).getBook();
		LinkParamVo linkParam = new LinkParamVo();
		linkParam.setLinkSrc(linkSrc);
		return cellInnerLink(linkParam, currentSheetName, book, pageId, qingContext, dbExcuter);
	}

	/**
	 * Resolves a link source of the form "Sheet!A1" to a cell of the given current sheet and runs
	 * its inner-link targets. The text must split on "!" into exactly two parts; only the cell
	 * part is used, and the sheet is always currentSheetName.
	 */
	public static LinkModel cellInnerLink(LinkParamVo linkParam, String currentSheetName, Book book, String pageId, QingContext qingContext, IDBExcuter dbExcuter) throws InnerLinkException {
		String linkSrc = linkParam.getLinkSrc();
		// "Sheet1!B3" splits into ["Sheet1", "B3"]; a source with no "!" or with two of them is
		// rejected.
		String[] arrName = linkSrc.split("!");
		if (arrName == null || arrName.length != 2) {
			throw new InnerLinkException("未能正确解析当前单元格[" + linkSrc + "]!");
		}
		String cellName = arrName[1];// 单元格名称
		Sheet sheet = book.getSheet(currentSheetName);
		// The cell is the first cell of the first block of the named range.
		Cell cell = ((CellBlockNode) sheet.getRange(cellName).getBlock(0)).getFirstCell(false);
		if (cell == null) {
			throw new InnerLinkException("未能正确解析当前单元格[" + cellName + "]!");
		}
		HyperlinkCalculableProps hyperLinkCalProps = ReportBookHelper.getHyperLink(cell);
		if (hyperLinkCalProps != null) {
			HashMap tars = hyperLinkCalProps.getTargets();
			// Only targets stored under the "EXT_INNER" key are run; a cell with no hyperlink
			// properties throws InnerLinkException instead.
			InnerLinkTargets innerTars = (InnerLinkTargets) tars.get("EXT_INNER");
			CellInnerLinkWebExec executor = new CellInnerLinkWebExec(book, pageId, qingContext, dbExcuter);
			executor.setCell(cell);
			executor.setInnerLinkTargets(innerTars);
			return executor.execute();
		} else {
			throw new InnerLinkException("未找到当前单元格需要联动的目标！");
		}
	}

}
