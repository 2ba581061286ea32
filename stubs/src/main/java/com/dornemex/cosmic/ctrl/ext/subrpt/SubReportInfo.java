// Stand-in for the report engine's sub-report held in a cell: the report it runs and the book of its last run.
package com.dornemex.cosmic.ctrl.ext.subrpt;

import com.dornemex.cosmic.ctrl.ext.immit.ReportProperties;
import com.dornemex.cosmic.ctrl.kds.model.struct.Book;

import java.io.Serializable;

public class SubReportInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final ReportProperties reportProps = new ReportProperties();
	private Book book;

	public ReportProperties getReportProps() {
		return reportProps;
	}

	public void setBook(Book book) {
		this.book = book;
	}
}
