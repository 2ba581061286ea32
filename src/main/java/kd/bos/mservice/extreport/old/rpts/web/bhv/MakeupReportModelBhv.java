package kd.bos.mservice.extreport.old.rpts.web.bhv;

import com.dornemex.cosmic.ctrl.ext.rd.celltree.TreeCellUtil;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.Cell;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.man.SheetImpl;

/**
 * Builds the sheet models of a report from its book, with paging reset. A sheet whose cells carry
 * tree levels (TreeCellUtil) becomes a tree sheet, the column of the first tree cell holding the
 * nodes.
 */
public class MakeupReportModelBhv
{

	public void behaviour(ReportImpl report)
	{
		Book book = report.getBook();
		report.clearSheetMap();
		for (int i = 0; i < book.getSheetCount(); i++)
		{
			Sheet sheet = book.getSheet(i);
			SheetImpl sheetModel = new SheetImpl(sheet.getSheetName());
			int treeCol = -1;
			List<Integer> levels = new ArrayList<Integer>();
			Sheet.ICellsIterator it = sheet.getCellsIterator(0, 0, sheet.getMaxRowIndex(), sheet.getMaxColIndex(), false, false);
			while (it.hasNext())
			{
				Cell cell = (Cell) it.next();
				Object level = TreeCellUtil.queryCellType(cell);
				if (level instanceof Integer && (treeCol < 0 || cell.getCol() == treeCol))
				{
					treeCol = cell.getCol();
					while (levels.size() < cell.getRow())
					{
						levels.add(0);
					}
					levels.add((Integer) level);
				}
			}
			if (treeCol >= 0)
			{
				sheetModel.setTree(treeCol, false, levels);
			}
			report.addSheet(sheet.getSheetName(), sheetModel);
		}
	}
}
