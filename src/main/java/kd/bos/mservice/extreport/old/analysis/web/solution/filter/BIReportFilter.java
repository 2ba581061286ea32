package kd.bos.mservice.extreport.old.analysis.web.solution.filter;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.DesignParameter;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.data.InputType;

import java.util.List;

/**
 * The filter of a report: the parameters shown to the user (blanks and separators are not items).
 */
public class BIReportFilter {

	private int itemCount;

	public BIReportFilter(List<DesignParameter> parameters) {
		if (parameters != null) {
			for (DesignParameter dp : parameters) {
				if (!(InputType.EMPTY.equals(dp.getInputType()) || InputType.Separator.equals(dp.getInputType()))) {
					itemCount++;
				}
			}
		}
	}

	public int getItemCount() {
		return itemCount;
	}
}
