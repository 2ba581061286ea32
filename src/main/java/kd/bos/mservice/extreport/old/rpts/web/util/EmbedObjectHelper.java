package kd.bos.mservice.extreport.old.rpts.web.util;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.cosmic.ctrl.kds.model.struct.Sheet;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.flashchart.FlashChart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.extreport.old.rpts.tobi.man.ReportImpl;
import kd.bos.mservice.extreport.old.rpts.tobi.man.SheetImpl;
import kd.bos.mservice.extreport.old.rpts.web.model.AbstractEmbedObject;
import kd.bos.mservice.extreport.old.rpts.web.model.EmbedChart;

/**
 * Turns the charts drawn over a sheet into page models.
 */
public class EmbedObjectHelper {
	public static final String CHART_TYPE = "fusionChart";

	private EmbedObjectHelper() {
	}

	public static List<AbstractEmbedObject> transformEmbedObject(SheetImpl sheetModel, Sheet sheet, QingContext ctx, ReportImpl report) {
		List<AbstractEmbedObject> list = new ArrayList<AbstractEmbedObject>();
		for (FlashChart chart : sheet.getCharts()) {
			EmbedChart embedChart = (EmbedChart) reBuildLinkProp(chart.getModel().getXml(), chart.getName());
			embedChart.setLeft(chart.getLeft());
			embedChart.setTop(chart.getTop());
			embedChart.setWidth(chart.getWidth());
			embedChart.setHeight(chart.getHeight());
			list.add(embedChart);
		}
		return list;
	}

	/**
	 * The chart model sent to the page after the chart's data changed.
	 */
	public static Object reBuildLinkProp(String xml, String name) {
		EmbedChart embedChart = new EmbedChart();
		embedChart.setName(name);
		embedChart.setType(CHART_TYPE);
		embedChart.setXml(xml);
		return embedChart;
	}

	/**
	 * Id of the page showing the sub-report of cell "sheet!cell" within page pageId.
	 */
	public static String reNameSubReportId(String pageId, String name) {
		return pageId + "_" + name;
	}
}
