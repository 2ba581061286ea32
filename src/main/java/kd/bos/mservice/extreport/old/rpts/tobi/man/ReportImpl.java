/*
 * Holds the server-side state of one opened report between requests: the workbook model, the
 * per-sheet paging models keyed by sheet name, which sheet is current, the report parameters and
 * the mobile and lazy-load flags. The output behaviours read the book and the current sheet from
 * here, so a sheet must be added under a name and that name set as current before table output
 * runs.
 */
package kd.bos.mservice.extreport.old.rpts.tobi.man;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.web.filter.ReportParamDescription;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportImpl
{

	private String reportId;

	private Book book;

	/**
	 * Key into sheetMap that getCurrentSheet resolves. OutputSheetBhv sets it before building the
	 * table, because OutputTableBhv finds its sheet only through this name.
	 */
	private String curSheetName;

	/**
	 * Sheet models keyed by sheet name; adding a model under an existing name replaces the earlier
	 * one.
	 */
	private Map<String, SheetImpl> sheetMap;

	private List<DesignParameter> allUnionParam;

	private List<ReportParamDescription> paramList;

	/**
	 * When true, OutputSheetBhv resets paging to row 0, and large tree sheets are paged like plain
	 * sheets instead of being emitted whole.
	 */
	private boolean bMobile = false;

	private String pageId;

	private boolean isLazyLoad = true;

	public ReportImpl(String reportId)
	{
		this.sheetMap = new HashMap<String, SheetImpl>();
		this.reportId = reportId;
	}

	public void setCurrentSheetName(String sheetName)
	{
		this.curSheetName = sheetName;
	}

	public String getCurrentSheetName()
	{
		return curSheetName;
	}

	public Book getBook()
	{
		return book;
	}

	public void setBook(Book book)
	{
		this.book = book;
	}

	public String getReportId()
	{
		return reportId;
	}

	public void setReportId(String reportId)
	{
		this.reportId = reportId;
	}

	/**
	 * Returns null while curSheetName is unset or names no key in sheetMap.
	 */
	public SheetImpl getCurrentSheet()
	{
		return getSheet(curSheetName);
	}

	public String getPageId()
	{
		return pageId;
	}

	public void setPageId(String pageId)
	{
		this.pageId = pageId;
	}

	public void addSheet(String name, SheetImpl sheet)
	{
		this.sheetMap.put(name, sheet);
	}

	public void addAllSheet(Map<String, SheetImpl> map)
	{
		this.sheetMap.putAll(map);
	}

	public SheetImpl getSheet(String name)
	{
		return sheetMap.get(name);
	}

	/**
	 * Returns the live map, so callers that change it change this report's sheets.
	 */
	public Map<String, SheetImpl> getSheetMap()
	{
		return sheetMap;
	}

	public void clearSheetMap()
	{
		this.sheetMap.clear();
	}

	public List<DesignParameter> getAllUnionParam()
	{
		return allUnionParam;
	}

	public void setAllUnionParam(List allUnionParam)
	{
		this.allUnionParam = allUnionParam;
	}

	public List<ReportParamDescription> getParamList()
	{
		return this.paramList;
	}

	public void setParamList(List<ReportParamDescription> paramList)
	{
		this.paramList = paramList;
	}

	public boolean isbMobile()
	{
		return bMobile;
	}

	public void setbMobile(boolean bMobile)
	{
		this.bMobile = bMobile;
	}

	public boolean isLazyLoad()
	{
		return isLazyLoad;
	}

	public void setLazyLoad(boolean isLazyLoad)
	{
		this.isLazyLoad = isLazyLoad;
	}
}
