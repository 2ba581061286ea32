/*
 * Carries one fragment of a sheet, written only through setters: column and row models, where the
 * fragment starts and how many rows it loaded, embedded charts, and style and border maps keyed by
 * integers.
 */
package kd.bos.mservice.extreport.old.rpts.web.vo;

import java.util.List;
import java.util.Map;
import kd.bos.mservice.extreport.old.rpts.web.model.AbstractEmbedObject;
import kd.bos.mservice.extreport.old.rpts.web.model.BorderStyle;
import kd.bos.mservice.extreport.old.rpts.web.model.ColumnModel;
import kd.bos.mservice.extreport.old.rpts.web.model.RowModel;
import kd.bos.mservice.extreport.old.rpts.web.model.StyleModel;

/**
 * One page of a sheet: rows, columns on the first page, charts on the page and the styles they use.
 */
public class TableInfo {
	private List<ColumnModel> colList;
	private List<RowModel> rowList;
	/**
	 * Both row numbers are stored as given; nothing here checks them against the size of rowList.
	 */
	private int currentStartRowNum;
	private int currentLoadedRowNum;
	private List<AbstractEmbedObject> embedChartList;
	/**
	 * Cell styles and border styles are kept in two separate maps, each with its own integer keys.
	 */
	private Map<Integer, StyleModel> styleMap;
	private Map<Integer, BorderStyle> borderStyleMap;

	public void setColList(List<ColumnModel> colList) {
		this.colList = colList;
	}

	public void setRowList(List<RowModel> rowList) {
		this.rowList = rowList;
	}

	public void setCurrentStartRowNum(int currentStartRowNum) {
		this.currentStartRowNum = currentStartRowNum;
	}

	public void setCurrentLoadedRowNum(int currentLoadedRowNum) {
		this.currentLoadedRowNum = currentLoadedRowNum;
	}

	public void setEmbedChartList(List<AbstractEmbedObject> embedChartList) {
		this.embedChartList = embedChartList;
	}

	public void setStyleMap(Map<Integer, StyleModel> styleMap) {
		this.styleMap = styleMap;
	}

	public void setBorderStyleMap(Map<Integer, BorderStyle> borderStyleMap) {
		this.borderStyleMap = borderStyleMap;
	}
}
