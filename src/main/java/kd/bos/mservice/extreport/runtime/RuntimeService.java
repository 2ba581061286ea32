/*
 * Exposes report runtime operations as request handlers. Each handler reads string parameters from
 * a map, delegates to a lazily built RuntimeDomain and returns response bytes. Most handlers wrap
 * the result in ResponseSuccessWrap and pass caught exceptions to ResponseUtil.output, so those
 * failures come back as bytes rather than being thrown. The context, transaction manager and DB
 * executor arrive through setters and are copied into the domain on its first use, so they must be
 * set before any handler runs. Both scheme-saving handlers first turn the scheme JSON into
 * per-parameter value, caption and name arrays.
 */
package kd.bos.mservice.extreport.runtime;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.dornemex.bos.datawizard.edd.ctrlreport.bo.KSQLReportBO;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.DataSetContentNotExistsException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignCommonQuery;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignQueryModel;
import com.dornemex.bos.datawizard.edd.web.vo.KsqlRowset;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.framework.server.annotation.longtime.LongTimeServiceMethodAnnotation;
import com.dornemex.bos.qing.common.framework.server.annotation.rptexec.RptExecServiceMethodAnnotation;
import com.dornemex.bos.qing.response.ResponseSuccessWrap;
import com.dornemex.bos.qing.response.ResponseUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.mservice.extreport.old.analysis.web.solution.filter.BIReportFilter;
import kd.bos.mservice.extreport.old.analysis.web.solution.filter.ShareStrategy;
import kd.bos.mservice.extreport.old.rpts.tobi.ExtReportImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;
import kd.bos.mservice.extreport.old.rpts.web.filter.FilterSchemeInfo;
import kd.bos.mservice.extreport.old.rpts.web.model.LinkModel;
import kd.bos.mservice.extreport.old.rpts.web.vo.FilterInfo;
import kd.bos.mservice.extreport.old.rpts.web.vo.ReportInfo;
import kd.bos.mservice.extreport.old.rpts.web.vo.SheetInfo;
import kd.bos.mservice.extreport.old.rpts.web.vo.TableInfo;
import kd.bos.mservice.extreport.runtime.domain.PageManager;
import kd.bos.mservice.extreport.runtime.domain.RuntimeDomain;
import kd.bos.mservice.extreport.runtime.exception.DataSetNotExistsException;
import kd.bos.mservice.extreport.runtime.model.bo.ExtReportCache;
import kd.bos.mservice.extreport.runtime.model.vo.DataSetRuntimeInfo;
import kd.bos.mservice.extreport.runtime.model.vo.ExtReportRuntimeInfo;
import kd.bos.mservice.extreport.runtime.util.PageSetupUtil;

public class RuntimeService implements IQingContextable, IDBAccessable {

	/**
	 * Used directly by saveDataSetFilterScheme and saveFilterScheme, not only through the domain.
	 */
	private QingContext qingContext;
	private ITransactionManagement tx;
	private IDBExcuter dbExcuter;

	/**
	 * Stays null until getRuntimeDomain first runs, then holds the one domain every handler uses.
	 */
	private RuntimeDomain runtimeDomain;

	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	/**
	 * Builds the domain once and copies the current context, transaction manager and executor into
	 * it. A setter called after this first call changes only this service's own field, not the
	 * domain, so dependent setup must finish before any handler runs.
	 */
	public RuntimeDomain getRuntimeDomain() {
		if (this.runtimeDomain == null) {
			this.runtimeDomain = new RuntimeDomain();
			this.runtimeDomain.setQingContext(this.qingContext);
			this.runtimeDomain.setTx(this.tx);
			this.runtimeDomain.setDbExcuter(this.dbExcuter);
		}
		return this.runtimeDomain;
	}

	/**
	 * Boolean.parseBoolean yields false for a missing or non-"true" value, so absent
	 * checkPermission or isHyperlink flags reach the domain as false.
	 */
	public byte[] initExtReport(Map<String, String> params) {
		String extReportId = params.get("extReportId");
		String paramCacheId = params.get("paramCacheId");
		boolean checkPermission = Boolean.parseBoolean(params.get("checkPermission"));

		boolean isHyperlink = Boolean.parseBoolean(params.get("isHyperlink"));
		try {
			getRuntimeDomain().initExtReport(extReportId, checkPermission, isHyperlink, paramCacheId);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
		// Success returns an empty array rather than a wrapped result, so only a failure produces
		// a body.
		return new byte[0];
	}

	public byte[] loadExtReportInfo(Map<String, String> params) {
		String extReportId = params.get("extReportId");
		String publishId = params.get("publishId");

		ExtReportRuntimeInfo runtimeModel = null;
		try {
			runtimeModel = getRuntimeDomain().loadExtReportInfo(extReportId, publishId);

			ResponseSuccessWrap wrap = new ResponseSuccessWrap(runtimeModel);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] loadDataSetInfo(Map<String, String> params) {
		String dataSetId = params.get("dataSetId");

		DataSetRuntimeInfo dataSetRuntimeInfo = null;
		try {
			dataSetRuntimeInfo = getRuntimeDomain().loadDataSetInfo(dataSetId);

			ResponseSuccessWrap wrap = new ResponseSuccessWrap(dataSetRuntimeInfo);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] getDataSetFilterAndSchemaList(Map<String, String> params) {
		String dataSetId = params.get("dataSetId");

		FilterInfo filterInfo = null;
		try {
			filterInfo = getRuntimeDomain().getDataSetFilterAndSchemaList(dataSetId);

			ResponseSuccessWrap wrap = new ResponseSuccessWrap(filterInfo);
			return ResponseUtil.output(wrap);
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] applyDataSetFilter(Map<String, String> params) {
		String dataSetId = params.get("dataSetId");
		String paramValues = params.get("paramValues");
		// limit is parsed before the try, so a missing or non-numeric value throws
		// NumberFormatException to the caller instead of becoming an error response.
		int limit = Integer.parseInt(params.get("limit"));
		try {
			Map<String,Object> resultMap= getRuntimeDomain().applyDataSetFilter(dataSetId, limit, paramValues);
			return ResponseUtil.output(new ResponseSuccessWrap(resultMap));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Saves a filter scheme keyed by a data set ID. Model loading and JSON parsing sit outside the
	 * inner try, so their failures propagate, which is why the method declares throws Exception.
	 */
	public byte[] saveDataSetFilterScheme(Map<String, String> params) throws Exception {
		String schemeName = params.get("schemeName");
		String schemeContent = params.get("schemeContent");
		String dataSetId = params.get("dataSetId");
		String isDefaultChange = params.get("isDefaultChange");

		CtrlDesignQueryModel model;
		try {
			model = KSQLReportBO.initModel(this.qingContext, dataSetId, null);
		} catch (CtrlReportException e) {
			// Converts only the missing-content case into a DataSetNotExistsException with a
			// readable message; any other CtrlReportException is rethrown unchanged.
			if (e instanceof DataSetContentNotExistsException) {
				throw new DataSetNotExistsException("该数据集不存在或已被删除");
			}
			throw e;
		}

		CtrlDesignCommonQuery commonQuery = model.getCommonQuery();
		List<DesignParameter> dataParams = commonQuery.getParameters();

		// A malformed schemeContent string fails here and propagates instead of being returned as
		// an error response.
		JsonElement jsonElement = JsonParser.parseString(schemeContent);

		// The arrays are sized by the data set's parameter count, so each of valParams, capParams
		// and nameParams in the JSON needs at least that many inner arrays, or analysisParamJson
		// throws.
		int count = dataParams.size();
		Object[] valueParams = new Object[count];
		Object[] captionParams = new Object[count];
		Object[] nameParams = new Object[count];

		// With two parameters and schemeContent
		// {"valParams":[["1","2"],["a"]],"capParams":[["One","Two"],["A"]],"nameParams":[["p1"],["p2"]]},
		// valueParams[0] becomes the list [1, 2], captionParams[1] becomes [A] and nameParams[1]
		// becomes p2.
		for (int i = 0; i < count; i++) {
			valueParams[i] = Arrays.asList(analysisParamJson(jsonElement, "valParams", i));
			captionParams[i] = Arrays.asList(analysisParamJson(jsonElement, "capParams", i));
			// Only the first name of each inner array is kept, so an empty inner array throws
			// ArrayIndexOutOfBoundsException.
			nameParams[i] = analysisParamJson(jsonElement, "nameParams", i)[0];
		}
		try {
			// The sharing scope is fixed to USER_ONLY here, whatever the request holds;
			// saveFilterScheme instead takes it from the flag parameter.
			FilterSchemeInfo filterSchemeInfo = getRuntimeDomain().saveFilterScheme(dataSetId, dataParams, schemeName,
					ShareStrategy.USER_ONLY, Boolean.parseBoolean(isDefaultChange), valueParams, captionParams,
					nameParams);

			return ResponseUtil.output(new ResponseSuccessWrap(filterSchemeInfo));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] delDataSetScheme(Map<String, String> params) {
		String dataSetId = params.get("dataSetId");
		String schemaName = params.get("schemaName");

		// The strategy code is fixed at 1 regardless of the request, unlike delFilterScheme, which
		// reads it from flag.
		ShareStrategy shareStrategy = ShareStrategy.toShareStrategy(1);
		try {
			boolean result = getRuntimeDomain().delFilterScheme(dataSetId, schemaName, shareStrategy);
			return ResponseUtil.output(new ResponseSuccessWrap(Boolean.valueOf(result)));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@LongTimeServiceMethodAnnotation
	public byte[] getFilter(Map<String, String> params) {
		String pageId = params.get("pageId");
		String paramCacheId = params.get("paramCacheId");
		String schemaBiztagId = params.get("schemaBiztagId");
		try {
			FilterInfo filterInfo = getRuntimeDomain().getFilter(pageId, paramCacheId, schemaBiztagId);
			return ResponseUtil.output(new ResponseSuccessWrap(filterInfo));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] getFilterSchemes(Map<String, String> params) {
		String pageId = params.get("pageId");
		String flag = params.get("flag");
		String schemaBiztagId = params.get("schemaBiztagId");
		// Passes flag as a String to toShareStrategy, whereas the other handlers parse it to an
		// int first.
		ShareStrategy shareStrategy = ShareStrategy.toShareStrategy(flag);
		try {
			List<FilterSchemeInfo> schemeInfos = getRuntimeDomain().getFilterSchemes(pageId, shareStrategy,
					schemaBiztagId);
			return ResponseUtil.output(new ResponseSuccessWrap(schemeInfos));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Saves a filter scheme for a cached report page. Parsing and setup before the final try are
	 * not caught, so their failures propagate out of the method.
	 */
	public byte[] saveFilterScheme(Map<String, String> params) throws Exception {
		String pageId = params.get("pageId");
		String schemaBiztagId = params.get("schemaBiztagId");
		String schemeName = params.get("schemeName");
		boolean isDefaultChange = Boolean.parseBoolean(params.get("isDefaultChange"));
		// flag is parsed outside any try, so a missing or non-numeric value throws
		// NumberFormatException to the caller.
		int flag = Integer.parseInt(params.get("flag"));
		String schemeContent = params.get("schemeContent");

		ShareStrategy shareStrategy = ShareStrategy.toShareStrategy(flag);

		// 获取Filter的初始化信息, 需要DataSetId和Filter
		ExtReportCache cache = PageManager.getCachePage(pageId);
		ExtReportImpl extReportImpl = cache.getExtReportImpl();
		// Injects this service's executor and context into the cached report object before its
		// report and filter are read.
		extReportImpl.setDbExcuter(dbExcuter);
		extReportImpl.setQingContext(qingContext);
		ReportImpl report = extReportImpl.getReport();
		BIReportFilter filter = null;
		try {
			// Only DataSetNotExistsException is turned into a response; any other failure from
			// getFilter propagates.
			filter = extReportImpl.getFilter();
		} catch (DataSetNotExistsException e) {
			return ResponseUtil.output(e);
		}

		// The parameter list comes from the report, but the value arrays below are sized by the
		// filter's item count, so the JSON must match the filter.
		List<DesignParameter> dataParams = report.getAllUnionParam();
		String reportId = cache.getExtReportID();

		// 解析固定长度数组参数
		int count = filter.getItemCount();

		JsonElement jsonElement = JsonParser.parseString(schemeContent);
		Object[] valueParams = new Object[count];
		Object[] captionParams = new Object[count];
		Object[] nameParams = new Object[count];

		for (int i = 0; i < count; i++) {
			valueParams[i] = Arrays.asList(analysisParamJson(jsonElement, "valParams", i));
			captionParams[i] = Arrays.asList(analysisParamJson(jsonElement, "capParams", i));
			nameParams[i] = analysisParamJson(jsonElement, "nameParams", i)[0];
		}

		try {
			// A request without schemaBiztagId saves the scheme under the cached report's ID.
			if (null == schemaBiztagId) {
				schemaBiztagId = reportId;
			}
			FilterSchemeInfo filterSchemeInfo = getRuntimeDomain().saveFilterScheme(schemaBiztagId, dataParams,
					schemeName, shareStrategy, isDefaultChange, valueParams, captionParams, nameParams);

			return ResponseUtil.output(new ResponseSuccessWrap(filterSchemeInfo));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] delFilterScheme(Map<String, String> params) {
		String pageId = params.get("pageId");
		String filterName = params.get("schemaName");
		String schemaBiztagId = params.get("schemaBiztagId");
		// Parsed before the try, so a bad flag throws to the caller, while a failed cache lookup
		// below becomes an error response.
		int flag = Integer.parseInt(params.get("flag"));
		ShareStrategy shareStrategy = ShareStrategy.toShareStrategy(flag);
		try {
			// The cache is read on every call, although its report ID is used only when
			// schemaBiztagId is absent.
			ExtReportCache cache = PageManager.getCachePage(pageId);
			if (schemaBiztagId == null) {
				schemaBiztagId = cache.getExtReportID();
			}
			boolean result = getRuntimeDomain().delFilterScheme(schemaBiztagId, filterName, shareStrategy);
			return ResponseUtil.output(new ResponseSuccessWrap(Boolean.valueOf(result)));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	/**
	 * Reads oJson[type][index] as an array of strings. For {"valParams":[["x"],["y","z"]]}, type
	 * valParams with index 1 gives ["y","z"]. It throws if the member is absent, is not an array,
	 * or has too few entries.
	 */
	private String[] analysisParamJson(JsonElement oJson, String type, int index) {
		JsonObject jsonObject = oJson.getAsJsonObject();
		JsonElement jsonElement = jsonObject.get(type);

		JsonArray jsonArray = jsonElement.getAsJsonArray();
		jsonElement = jsonArray.get(index);
		jsonArray = jsonElement.getAsJsonArray();
		int count = jsonArray.size();
		String[] ret = new String[count];
		for (int i = 0; i < count; i++) {
			ret[i] = jsonArray.get(i).getAsString();
		}

		return ret;
	}

	@RptExecServiceMethodAnnotation
	public byte[] applyFilter(Map<String, String> params) {
		String pageId = params.get("pageId");
		String schemeName = params.get("schemeName");
		String paramValues = params.get("paramValues");
		// flag is parsed before the try, so a bad value throws to the caller rather than being
		// returned as an error response.
		int flag = Integer.parseInt(params.get("flag"));
		// isDefaultChange is boxed to Boolean and passed to the domain as such.
		Boolean isDefaultChange = Boolean.parseBoolean(params.get("isDefaultChange"));
		try {
			ReportInfo reportInfo = getRuntimeDomain().applyFilter(pageId, flag, schemeName, paramValues,
					isDefaultChange);
			return ResponseUtil.output(new ResponseSuccessWrap(reportInfo));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@LongTimeServiceMethodAnnotation
	public byte[] getDelaySuppliedValue(Map<String, String> params) {
		String pageId = params.get("pageId");
		String paramName = params.get("paramName");
		String textName = params.get("textName");
		String valueName = params.get("valueName");
		// dataSourceType is parsed outside the try, so a missing or non-numeric value throws
		// NumberFormatException to the caller.
		int dataSourceType = Integer.parseInt(params.get("dataSourceType"));
		String reportId = params.get("reportId");
		String xmlContent = params.get("datasetXml");
		String paramValues = params.get("paramValues");
		// The flag is read from the key formDataSet, so a request must send it under that exact
		// name.
		boolean fromDataSet = Boolean.parseBoolean(params.get("formDataSet"));

		try {
			KsqlRowset ksqlRowset;
			
			// The data-set branch uses the overload without pageId; only the other branch passes
			// the page.
			if (fromDataSet) {
				ksqlRowset = getRuntimeDomain().getDelaySuppliedValue(paramName, textName, valueName,
						dataSourceType, reportId, xmlContent, paramValues);
			} else {
				ksqlRowset = getRuntimeDomain().getDelaySuppliedValue(pageId, paramName, textName, valueName,
						dataSourceType, reportId, xmlContent, paramValues);
			}
			return ResponseUtil.output(new ResponseSuccessWrap(ksqlRowset));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@RptExecServiceMethodAnnotation
	public byte[] excuteExtReport(Map<String, String> params) {
		String pageId = params.get("pageId");
		String paramCacheId = params.get("paramCacheId");
		try {
			ReportInfo reportInfo = getRuntimeDomain().excuteExtReport(pageId, paramCacheId);
			return ResponseUtil.output(new ResponseSuccessWrap(reportInfo));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] loadFragment(Map<String, String> params) {
		String pageId = params.get("pageId");
		// An absent pageIndex is passed to the domain as null, while a non-numeric one throws
		// NumberFormatException outside the try.
		Integer pageIndex = null;
		if (params.get("pageIndex") != null) {
			pageIndex = Integer.parseInt(params.get("pageIndex"));
		}
		try {
			TableInfo tableInfo = getRuntimeDomain().loadFragment(pageId, pageIndex);
			return ResponseUtil.output(new ResponseSuccessWrap(tableInfo));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] switchSheet(Map<String, String> params) {
		String pageId = params.get("pageId");
		String sheetName = params.get("sheetName");
		boolean switchOnly = Boolean.parseBoolean(params.get("switchOnly"));
		try {
			SheetInfo sheetInfo = getRuntimeDomain().switchSheet(pageId, sheetName, switchOnly);
			return ResponseUtil.output(new ResponseSuccessWrap(sheetInfo));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] getPager(Map<String, String> params) {
		try {
			// Ignores the request parameters and returns every paper size name from PageSetupUtil.
			String pager = PageSetupUtil.getAllPaperSizeName();
			return ResponseUtil.output(new ResponseSuccessWrap(pager));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	@LongTimeServiceMethodAnnotation
	public byte[] exportToFile(Map<String, String> params) {
		String pageId = params.get("pageId");
		try {
			// Hands the whole parameter map to the domain, so export options travel in it beside
			// pageId.
			String fileName = getRuntimeDomain().exportToFile(pageId, params);
			return ResponseUtil.output(new ResponseSuccessWrap(fileName));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] cacheParamValues(Map<String, String> params) {
		String paramValues = params.get("paramValues");
		try {
			String paramCacheId = getRuntimeDomain().cacheParamValues(paramValues);
			return ResponseUtil.output(new ResponseSuccessWrap(paramCacheId));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] lazyLoadTree(Map<String, String> params) {
		String pageId = params.get("pageId");
		String rowIdxString = params.get("rowIdx");
		String levelString = params.get("treeLevel");

		try {
			// Parsing happens inside the try here, so a missing or bad rowIdx or treeLevel comes
			// back as an error response rather than being thrown.
			Integer rowIdx = Integer.valueOf(rowIdxString);
			Integer treeLevel = Integer.valueOf(levelString);

			TableInfo table = getRuntimeDomain().lazyLoadTree(pageId, rowIdx, treeLevel);
			return ResponseUtil.output(new ResponseSuccessWrap(table));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

	public byte[] cellInnerLink(Map<String, String> params) {
		String pageId = params.get("pageId");
		String currentSheetName = params.get("sheetName");
		String linkSrc = params.get("linkSrc");

		try {
			LinkModel linkModel = getRuntimeDomain().cellInnerLink(pageId, currentSheetName, linkSrc);
			return ResponseUtil.output(new ResponseSuccessWrap(linkModel));
		} catch (Exception e) {
			return ResponseUtil.output(e);
		}
	}

}
