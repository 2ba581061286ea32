/*
 * Uses the IExcelCustomStrategy interface name as its id and merges cells by handing the range
 * straight to POI, returning the index POI gives the new region.
 */
package kd.bos.mservice.qing.customservice;

import com.dornemex.bos.qing.common.strategy.excel.IExcelCustomStrategy;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

public class COSMICExcelCustomStrategyImpl implements IExcelCustomStrategy {

	public String getId() {
		return IExcelCustomStrategy.class.getName();
	}

	public int addMergedRegion(Sheet sheet, CellRangeAddress range) {
		return sheet.addMergedRegion(range);
	}
}
