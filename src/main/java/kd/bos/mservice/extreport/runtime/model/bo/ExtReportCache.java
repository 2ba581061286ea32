/*
 * Holds the state of one opened report page under its page id. getCacheKey builds the session key
 * from that id, so the same id always maps to the same entry, which PageManager.cachePage writes
 * and getCachePage reads. getReportInfo copies the page id, the report id and the report name into
 * a runtime info object. getExtReportImpl builds the report object lazily from this cache, one
 * instance per cache object.
 */
package kd.bos.mservice.extreport.runtime.model.bo;

import java.util.List;
import java.util.Map;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;

import kd.bos.mservice.extreport.old.rpts.tobi.ExtReportImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.man.SheetImpl;
import kd.bos.mservice.extreport.runtime.model.vo.ExtReportRuntimeInfo;

/**
 * State of one opened report page: the template and runtime book files, the report and the
 * current sheet. It is kept in the user's session as JSON; the parameters, sheets and report
 * object live only in this JVM.
 */
public class ExtReportCache {

	/**
	 * Prefix of the session key; the page id is appended as is, so distinct ids give distinct
	 * keys.
	 */
	private static final String CACHE_KEY_PREFIX = "qing_rpt_page_";

	private String pageId;
	private String extReportID;
	private String templetaBookFile;
	private String runtimeBookFile;
	private String currentSheetName;
	private ExtReportVO extReportVO;
	private transient List<DesignParameter> allUnionParam;
	private transient Map<String, SheetImpl> sheetMap;
	private transient ExtReportImpl extReportImpl;

	/**
	 * Only the two ids are set here; the file names, current sheet, report and transient parts are
	 * filled later through setters.
	 */
	public ExtReportCache(String pageId, String extReportID) {
		this.pageId = pageId;
		this.extReportID = extReportID;
	}

	public static String getCacheKey(String pageId) {
		return CACHE_KEY_PREFIX + pageId;
	}

	public String getPageId() {
		return pageId;
	}

	public String getExtReportID() {
		return extReportID;
	}

	public String getTempletaBookFile() {
		return templetaBookFile;
	}

	public void setTempletaBookFile(String templetaBookFile) {
		this.templetaBookFile = templetaBookFile;
	}

	public String getRuntimeBookFile() {
		return runtimeBookFile;
	}

	public void setRuntimeBookFile(String runtimeBookFile) {
		this.runtimeBookFile = runtimeBookFile;
	}

	public String getCurrentSheetName() {
		return currentSheetName;
	}

	public void setCurrentSheetName(String currentSheetName) {
		this.currentSheetName = currentSheetName;
	}

	public ExtReportVO getExtReportVO() {
		return extReportVO;
	}

	public void setExtReportVO(ExtReportVO extReportVO) {
		this.extReportVO = extReportVO;
	}

	public List<DesignParameter> getAllUnionParam() {
		return allUnionParam;
	}

	public void setAllUnionParam(List<DesignParameter> allUnionParam) {
		this.allUnionParam = allUnionParam;
	}

	public Map<String, SheetImpl> getSheetMap() {
		return sheetMap;
	}

	public void setSheetMap(Map<String, SheetImpl> sheetMap) {
		this.sheetMap = sheetMap;
	}

	public ExtReportRuntimeInfo getReportInfo() {
		ExtReportRuntimeInfo runtimeInfo = new ExtReportRuntimeInfo();
		runtimeInfo.setPageId(pageId);
		runtimeInfo.setExtReportId(extReportID);
		// The report name stays unset when no report is attached.
		if (extReportVO != null) {
			runtimeInfo.setExtReportName(extReportVO.getExtReportName());
		}
		return runtimeInfo;
	}

	/**
	 * Made on first use and kept with this object in the JVM (not in the session).
	 */
	public synchronized ExtReportImpl getExtReportImpl() {
		// Synchronized so that concurrent callers on the same cache get one shared instance; it is
		// built with this cache and kept as long as this object lives.
		if (extReportImpl == null) {
			extReportImpl = new ExtReportImpl(this);
		}
		return extReportImpl;
	}
}
