/*
 * Turns a report into the ReportInfo sent to the page. It gathers the page ID, the names and tab
 * colors of the sheets from the book, the current sheet name, and the output of the sheet
 * behaviour for that sheet.
 */
package kd.bos.mservice.extreport.old.rpts.web.bhv;

import com.dornemex.bos.qing.common.context.QingContext;

import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;
import kd.bos.mservice.extreport.old.rpts.web.util.BeanFactory;
import kd.bos.mservice.extreport.old.rpts.web.util.ReportBookHelper;
import kd.bos.mservice.extreport.old.rpts.web.vo.ReportInfo;

/**
 * Renders a report: its visible sheets with their tab colors, and the current sheet with its first
 * page.
 */
public class OutputReportBhv
{

	public ReportInfo behaviour(QingContext context, ReportImpl report)
	{
		ReportInfo reportInfo = new ReportInfo();
		reportInfo.setPageId(report.getPageId());
		reportInfo.setSheetNames(ReportBookHelper.collectSheetsInfo(report.getBook()));
		reportInfo.setSheetColors(ReportBookHelper.collectSheetsColor(report.getBook()));
		reportInfo.setCurrentSheetName(report.getCurrentSheetName());
		// The current sheet's first page comes from the sheet behaviour that BeanFactory supplies,
		// fed with the same context and report.
		reportInfo.setSheetInfo(BeanFactory.outputSheetBhv().behaviour(context, report, report.getCurrentSheetName()));
		return reportInfo;
	}
}
