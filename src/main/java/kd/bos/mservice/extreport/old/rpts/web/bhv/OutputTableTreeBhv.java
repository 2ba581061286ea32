/*
 * Returns the rows that expanding a tree node reveals. Starting at rowIdx, it keeps rows whose
 * display level equals the requested level, skips deeper rows and stops at the first shallower
 * row. Like OutputTableBhv, it attaches and then clears the style maps collected in BeanFactory.
 * It leaves the sheet's startRow and endRow untouched and sends no column list.
 */
package kd.bos.mservice.extreport.old.rpts.web.bhv;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.Row;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.kds.model.struct.SortedAttributeSpanArray;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.man.SheetImpl;
import kd.bos.mservice.extreport.old.rpts.web.model.CellModel;
import kd.bos.mservice.extreport.old.rpts.web.model.RowModel;
import kd.bos.mservice.extreport.old.rpts.web.util.BeanFactory;
import kd.bos.mservice.extreport.old.rpts.web.util.ReportBookHelper;
import kd.bos.mservice.extreport.old.rpts.web.util.StyleToCss;
import kd.bos.mservice.extreport.old.rpts.web.vo.TableInfo;

public class OutputTableTreeBhv
{

	public TableInfo behaviour(ReportImpl report, int rowIdx, int level, QingContext context)
	{
		Book book = report.getBook();
		SheetImpl sheetModel = report.getCurrentSheet();
		Sheet bookSheet = book.getSheet(sheetModel.getSheetName());
		// rowIdx is inclusive. The scan tests that row itself first.
		TableInfo fragment = outputTableTree(sheetModel, bookSheet, rowIdx, level, context);
		fragment.setBorderStyleMap(BeanFactory.getStyleMap().getBorderStyleMap());
		fragment.setStyleMap(BeanFactory.getStyleMap().getStyleMap());
		BeanFactory.clearStyles();
		return fragment;
	}

	private TableInfo outputTableTree(SheetImpl sheetModel, Sheet sheet, int rowIdx, int level, QingContext context)
	{
		int rowCount = sheetModel.getRowCount();
		int colCount = sheetModel.getColCount();
		SortedAttributeSpanArray rowSpans = sheet.getRowSpans();
		TableInfo tableFragment = new TableInfo();
		List<RowModel> rowList = new ArrayList<RowModel>();
		// collect rows on the given level, skipping deeper ones, until a shallower row ends the branch
		for (int i = rowIdx; i < rowCount; i++)
		{
			int[] type = sheetModel.displayType(i);
			if (type[1] <= level)
			{
				if (type[1] < level)
				{
					break;
				}
				RowModel row = new RowModel();
				Row bookRow = sheet.getRow(i, false);
				// When the book has no Row object, no span lookup happens and the default height
				// is used even if a span covers that index.
				if (bookRow != null)
				{
					int spanIdx = rowSpans.searchSpan(i);
					if (spanIdx >= 0)
					{
						SortedAttributeSpanArray.AttributeSpan span = (SortedAttributeSpanArray.AttributeSpan) rowSpans.getSpan(spanIdx);
						// Only height and style come from the span. The row's hidden flag is not
						// set here, unlike in OutputTableBhv.
						row.setHeight(span.getLength() + 1);
						row.setStyle(StyleToCss.getCssStyle(span.getStyle()));
						row.setBorder(StyleToCss.getCssBorder(span.getStyle()));
					}
					else
					{
						row.setHeight(sheet.getDefRowHeight() + 1);
					}

					List<CellModel> cellList = ReportBookHelper.buildCell(bookRow, colCount, sheetModel, tableFragment, context);
					row.setCellList(cellList);
				}
				else
				{
					row.setHeight(sheet.getDefRowHeight() + 1);
				}
				row.setIndex(i);
				rowList.add(row);
			}
		}
		tableFragment.setRowList(rowList);
		return tableFragment;
	}
}
