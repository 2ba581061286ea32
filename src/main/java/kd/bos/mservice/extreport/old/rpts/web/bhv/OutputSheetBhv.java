/*
 * Builds the SheetInfo for showing one sheet. It marks the sheet as current on the report,
 * collects the merged cell ranges and sizes the sheet model from the book sheet's highest used row
 * and column. It then has OutputTableBhv render the first table page. Finally it copies the
 * sheet's CSS, freeze header, runtime-resize flag, row counts and tree flag into the result. The
 * order matters: the table builder reads the current sheet and its row and column counts, so both
 * must be set first.
 */
package kd.bos.mservice.extreport.old.rpts.web.bhv;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.CellBlock;
import com.dornemex.cosmic.ctrl.kds.model.struct.MergeBlocks;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.kds.model.struct.SortedAttributeSpanArray;
import com.dornemex.cosmic.ctrl.kds.model.struct.ViewSplitInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.man.SheetImpl;
import kd.bos.mservice.extreport.old.rpts.web.model.MergeBlock;
import kd.bos.mservice.extreport.old.rpts.web.util.BeanFactory;
import kd.bos.mservice.extreport.old.rpts.web.util.StyleToCss;
import kd.bos.mservice.extreport.old.rpts.web.vo.SheetInfo;
import kd.bos.mservice.extreport.old.rpts.web.vo.TableInfo;

public class OutputSheetBhv
{

	public SheetInfo behaviour(QingContext context, ReportImpl report, String sheetName)
	{
		// sheetName must be a key in the report's sheet map. Otherwise sheetModel is null and the
		// calls below fail.
		SheetImpl sheetModel = report.getSheet(sheetName);
		if (report.isbMobile())
		{
			// Mobile output always starts from the first row, which also makes OutputTableBhv emit
			// the column list.
			sheetModel.setStartRow(0);
			sheetModel.setEndRow(0);
		}

		Book book = report.getBook();
		// Must come before the OutputTableBhv call, which looks the sheet up through
		// report.getCurrentSheet().
		report.setCurrentSheetName(sheetName);
		Sheet bookSheet = book.getSheet(sheetName);
		SheetInfo sheetInfo = new SheetInfo();

		List<MergeBlock> mergeBlocks = outputMergeBlocks(bookSheet);

		setPageContext(mergeBlocks, sheetModel, bookSheet);

		OutputTableBhv outputTableBhv = BeanFactory.outputTableBhv();
		TableInfo table = outputTableBhv.behaviour(report, context);
		sheetInfo.setTableFragment(table);
		sheetInfo.setName(sheetName);
		sheetInfo.setTableStyle(StyleToCss.getCssStyle(bookSheet.getStyle()));
		sheetInfo.setTableBorder(StyleToCss.getCssBorder(bookSheet.getStyle()));
		ViewSplitInfo splitInfo = bookSheet.getSheetOption().getViewSplitInfo();
		boolean hasHeader = splitInfo.isFreezed();
		if (hasHeader)
		{
			sheetInfo.setHeader(splitInfo.getRowSplit(), splitInfo.getColSplit());
		}
		// The flag is stored as a string. parseBoolean accepts "true" in any letter case, and any
		// other text leaves resized unset.
		Object resized = bookSheet.getUserObjectValue("resizedInRuntime");
		if (resized != null && Boolean.parseBoolean((String) resized))
		{
			sheetInfo.setResized(true);
		}
		SortedAttributeSpanArray rowSpans = bookSheet.getRowSpans();
		Set<Integer> hideRow = new HashSet<Integer>();
		// Counts each row index that lies in a hidden row span once. The break stops a second
		// matching span from counting it again. Example: 5 rows and one hidden span covering rows
		// 1 to 2 give a hidden count of 2.
		int length = sheetModel.getRowCount();
		for (int i = 0; i < length; i++)
		{
			for (int j = 0; j < rowSpans.size(); j++)
			{
				SortedAttributeSpanArray.AttributeSpan span = rowSpans.getAttributeSpan(j);
				if (span.contains(i))
				{
					if (!span.isVisible())
					{
						hideRow.add(i);
						break;
					}
				}
			}
		}
		sheetInfo.setTableHiddenRowCount(hideRow.size());
		sheetInfo.setTableRowCount(sheetModel.getRowCount());
		sheetInfo.setMergeBlocks(mergeBlocks);
		sheetInfo.setTree(sheetModel.isTree());

		return sheetInfo;
	}

	private List<MergeBlock> outputMergeBlocks(Sheet bookSheet)
	{
		List<MergeBlock> mergeBlockList = new ArrayList<MergeBlock>();
		// A sheet without merges yields null here, which becomes an empty list.
		MergeBlocks mergeBlocks = bookSheet.getMerger(false);
		if (mergeBlocks == null)
		{
			return mergeBlockList;
		}

		for (int i = 0; i < mergeBlocks.size(); i++)
		{
			CellBlock cellBlock = mergeBlocks.getBlock(i);
			MergeBlock mergeBlock = new MergeBlock();
			mergeBlock.setRowFrom(cellBlock.getRow());
			mergeBlock.setRowTo(cellBlock.getRow2());
			mergeBlock.setColFrom(cellBlock.getCol());
			mergeBlock.setColTo(cellBlock.getCol2());
			mergeBlockList.add(mergeBlock);
		}
		return mergeBlockList;
	}

	private void setPageContext(List<MergeBlock> mergeBlocks, SheetImpl sheetModel, Sheet sheet)
	{
		// Index 0 holds the highest used row and index 1 the highest used column, both zero-based.
		// Adding one turns them into counts, so a highest row index of 9 gives 10 rows.
		int[] array = sheet.getMaxColAndRowIndex(false);
		int colMax = array[1];
		int rowMax = array[0];

		sheetModel.setRowCount(rowMax + 1);
		sheetModel.setColCount(colMax + 1);
	}

}
