/*
 * Lets an implementation take over merging a cell range on an Apache POI sheet, returning an int
 * as POI's Sheet.addMergedRegion does.
 */
package com.dornemex.bos.qing.common.strategy.excel;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * excel自定义动态劫持接口
 * 
 */
public interface IExcelCustomStrategy extends ICustomStrategy{
	int addMergedRegion(Sheet sheet, CellRangeAddress range);
}
