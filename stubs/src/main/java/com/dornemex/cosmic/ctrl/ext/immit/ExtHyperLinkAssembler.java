// Stand-in for the report engine's link helper that finds a chart of a book by name.
package com.dornemex.cosmic.ctrl.ext.immit;

import com.dornemex.cosmic.ctrl.kds.model.struct.Book;
import com.dornemex.cosmic.ctrl.kds.model.struct.embed.flashchart.FlashChart;

public class ExtHyperLinkAssembler {
	public static FlashChart getFlashChartByName(Book book, String name) {
		for (int i = 0; i < book.getSheetCount(); i++) {
			for (FlashChart chart : book.getSheet(i).getCharts()) {
				if (chart.getName().equals(name)) {
					return chart;
				}
			}
		}
		return null;
	}
}
