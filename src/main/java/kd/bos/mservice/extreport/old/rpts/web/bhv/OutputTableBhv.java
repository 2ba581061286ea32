/*
 * Produces one page of a sheet's table for the client. Paging state lives in the SheetImpl.
 * startRow says where the page begins, the row builders store the last emitted row in endRow, and
 * afterwards startRow moves to endRow + 1, so repeated calls walk down the sheet. Columns are sent
 * only with the page that starts at row 0. Tree sheets over 200 rows on desktop are sent whole.
 * Embedded charts are filtered to the page's vertical extent. Style maps collected in BeanFactory
 * during cell building are attached and then cleared.
 */
package kd.bos.mservice.extreport.old.rpts.web.bhv;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.Row;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.kds.model.struct.SheetBaseMath;
import com.dornemex.cosmic.ctrl.kds.model.struct.SortedAttributeSpanArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.man.SheetImpl;
import kd.bos.mservice.extreport.old.rpts.web.model.AbstractEmbedObject;
import kd.bos.mservice.extreport.old.rpts.web.model.CellModel;
import kd.bos.mservice.extreport.old.rpts.web.model.ColumnModel;
import kd.bos.mservice.extreport.old.rpts.web.model.RowModel;
import kd.bos.mservice.extreport.old.rpts.web.util.BeanFactory;
import kd.bos.mservice.extreport.old.rpts.web.util.EmbedObjectHelper;
import kd.bos.mservice.extreport.old.rpts.web.util.ReportBookHelper;
import kd.bos.mservice.extreport.old.rpts.web.util.StyleToCss;
import kd.bos.mservice.extreport.old.rpts.web.vo.TableInfo;

public class OutputTableBhv
{

	/**
	 * Styles are read after the fragment is built, because ReportBookHelper.buildCell registers
	 * them while cells are made. Clearing them afterwards keeps the next fragment from carrying
	 * this one's styles.
	 */
	public TableInfo behaviour(ReportImpl report, QingContext context)
	{
		Book book = report.getBook();
		SheetImpl sheetModel = report.getCurrentSheet();
		Sheet bookSheet = book.getSheet(sheetModel.getSheetName());
		TableInfo fragment = outputTableFragment(sheetModel, bookSheet, context, report);
		fragment.setBorderStyleMap(BeanFactory.getStyleMap().getBorderStyleMap());
		fragment.setStyleMap(BeanFactory.getStyleMap().getStyleMap());
		BeanFactory.clearStyles();
		return fragment;
	}

	private TableInfo outputTableFragment(SheetImpl sheetModel, Sheet sheet, QingContext ctx, ReportImpl reportImpl)
	{
		TableInfo tableModel = new TableInfo();
		if (sheetModel.getStartRow() == 0)
		{
			List<ColumnModel> colList = buildColumn(sheet, sheetModel);
			tableModel.setColList(colList);
		}

		List<RowModel> rowList;
		if (sheetModel.isTree())
		{
			rowList = buildTreeRow(sheet, sheetModel, tableModel, ctx, reportImpl.isbMobile());
		}
		else
		{
			rowList = buildRow(sheet, sheetModel, tableModel, ctx);
		}
		tableModel.setRowList(rowList);
		// Read after the row builders, which are what set endRow for this page.
		tableModel.setCurrentLoadedRowNum(sheetModel.getEndRow());
		tableModel.setCurrentStartRowNum(sheetModel.getStartRow());

		// The chart filter uses this page's startRow and endRow, so it must run before startRow is
		// advanced below.
		List<AbstractEmbedObject> embedChartList = outputEmbedChartList(sheetModel, sheet, ctx, reportImpl);
		tableModel.setEmbedChartList(embedChartList);
		// Example: a page covering rows 0 to 49 leaves startRow at 50 for the next call.
		sheetModel.setStartRow(sheetModel.getEndRow() + 1);

		return tableModel;
	}

	private List<RowModel> buildRow(Sheet sheet, SheetImpl sheetModel, TableInfo tableModel, QingContext ctx)
	{
		int rowCount = sheetModel.getRowCount();
		int colCount = sheetModel.getColCount();
		int rowIdx = sheetModel.getStartRow();
		int rowSumPerPage = sheetModel.getPerNum();

		SortedAttributeSpanArray rowSpans = sheet.getRowSpans();
		sheet.getBook().getUserObjectValue("MobileReportTreeDisplayMode");
		List<RowModel> rowList = new ArrayList<RowModel>();
		// only visible rows count towards the page size
		int i = 0;
		// Example: perNum 3 with row 1 hidden emits rows 0, 1, 2 and 3 and leaves endRow at 3.
		// Hidden rows are still sent, with their hidden flag set.
		while (i < rowSumPerPage && rowIdx <= rowCount - 1)
		{
			RowModel row = new RowModel();
			Row bookRow = sheet.getRow(rowIdx, false);
			if (bookRow != null)
			{
				List<CellModel> cellList = ReportBookHelper.buildCell(bookRow, colCount, sheetModel, tableModel, ctx);
				row.setCellList(cellList);
			}
			boolean set = false;
			for (int j = 0; j < rowSpans.size(); j++)
			{
				SortedAttributeSpanArray.AttributeSpan span = rowSpans.getAttributeSpan(j);
				if (span.contains(rowIdx))
				{
					// Height is the span length plus one, the same +1 applied to the default
					// height below.
					row.setHeight(span.getLength() + 1);
					row.setHided(!span.isVisible());
					row.setStyle(StyleToCss.getCssStyle(span.getStyle()));
					row.setBorder(StyleToCss.getCssBorder(span.getStyle()));
					set = true;
					break;
				}
				else if (span.getEnd() > rowIdx)
				{
					break;
				}
			}
			if (!set)
			{
				row.setHeight(sheet.getDefRowHeight() + 1);
			}
			row.setIndex(rowIdx);
			rowList.add(row);
			if (!row.isHided())
			{
				i++;
			}
			rowIdx++;
		}
		// When startRow is already past the last row, no row is emitted and endRow becomes
		// startRow - 1.
		sheetModel.setEndRow(rowIdx - 1);
		return rowList;
	}

	private List<ColumnModel> buildColumn(Sheet sheet, SheetImpl sheetModel)
	{
		SortedAttributeSpanArray colSpans = sheet.getColSpans();
		int colCount = sheetModel.getColCount();
		List<ColumnModel> colList = new ArrayList<ColumnModel>(colCount);
		for (int i = 0; i < colCount; i++)
		{
			ColumnModel column = new ColumnModel();
			column.setIndex(i);
			boolean set = false;
			// There is no break here, so every span is scanned for every column, and when several
			// spans contain a column the last one decides its width and style.
			for (int j = 0; j < colSpans.size(); j++)
			{
				SortedAttributeSpanArray.AttributeSpan span = colSpans.getAttributeSpan(j);
				if (span.contains(i))
				{
					column.setWidth(span.getLength() + 1);
					column.setHided(!span.isVisible());
					column.setStyle(StyleToCss.getCssStyle(span.getStyle()));
					column.setBorder(StyleToCss.getCssBorder(span.getStyle()));
					set = true;
				}
			}
			if (!set)
			{
				column.setWidth(sheet.getDefColWidth() + 1);
			}
			colList.add(column);
		}
		return colList;
	}

	private List<RowModel> buildTreeRow(Sheet sheet, SheetImpl sheetModel, TableInfo tableModel, QingContext ctx, boolean isMobile)
	{
		int rowCount = sheetModel.getRowCount();
		int colCount = sheetModel.getColCount();
		SortedAttributeSpanArray rowSpans = sheet.getRowSpans();
		List<RowModel> rowList;
		// More than 200 tree rows on desktop are emitted in one pass from row 0, ignoring startRow
		// and perNum. Smaller trees and mobile output use the paged buildRow.
		if ((rowCount > 200) && !isMobile)
		{
			rowList = new ArrayList<RowModel>();
			for (int i = 0; i < rowCount; i++)
			{
				int[] type = sheetModel.displayType(i);
				RowModel row = new RowModel();
				Row bookRow = sheet.getRow(i, false);
				if (bookRow != null)
				{
					List<CellModel> cellList = ReportBookHelper.buildCell(bookRow, colCount, sheetModel, tableModel, ctx);
					row.setCellList(cellList);
				}
				// A negative index means no span contains the row, and the row keeps the default
				// height. Rows without a span are never skipped.
				int spanIdx = rowSpans.searchSpan(i);
				if (spanIdx >= 0)
				{
					SortedAttributeSpanArray.AttributeSpan span = (SortedAttributeSpanArray.AttributeSpan) rowSpans.getSpan(spanIdx);
					// hidden rows of display type 1 are left out entirely
					if (type[0] == 1 && !span.isVisible())
					{
						continue;
					}
					row.setHeight(span.getLength() + 1);
					row.setHided(!span.isVisible());
					row.setStyle(StyleToCss.getCssStyle(span.getStyle()));
					row.setBorder(StyleToCss.getCssBorder(span.getStyle()));
				}
				else
				{
					row.setHeight(sheet.getDefRowHeight() + 1);
				}
				row.setIndex(i);
				rowList.add(row);
			}
			// Marks the whole sheet as loaded, so the caller moves startRow past the last row.
			sheetModel.setEndRow(rowCount - 1);
		}
		else
		{
			rowList = buildRow(sheet, sheetModel, tableModel, ctx);
		}
		return rowList;
	}

	private List<AbstractEmbedObject> outputEmbedChartList(SheetImpl sheetModel, Sheet sheet, QingContext ctx, ReportImpl reportImpl)
	{
		List<AbstractEmbedObject> embedChartList = new ArrayList<AbstractEmbedObject>();
		List<AbstractEmbedObject> tableEmbedList = EmbedObjectHelper.transformEmbedObject(sheetModel, sheet, ctx, reportImpl);
		Iterator<AbstractEmbedObject> it = tableEmbedList.iterator();
		while (it.hasNext())
		{
			AbstractEmbedObject embedChart = it.next();
			// The page spans from the top of startRow to the top of the row after endRow. These
			// values are the same for every chart.
			int pageStartY = SheetBaseMath.getRowY(sheet, sheetModel.getStartRow());
			int pageEndY = SheetBaseMath.getRowY(sheet, sheetModel.getEndRow() + 1);
			int top = embedChart.getTop();
			int bottom = top + embedChart.getHeight();
			// keep charts that overlap the vertical range of the current page
			if ((((top >= pageStartY) && (top < pageEndY)) || ((bottom > pageStartY) && (bottom <= pageEndY))) || ((top <= pageStartY) && (bottom >= pageEndY)))
			{
				embedChartList.add(embedChart);
			}
		}
		return embedChartList;
	}

}
