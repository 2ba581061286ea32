// Stand-in for the report engine's data-set factory (com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory.ExtendReportFactory).
// A define names a stored data set ("DbSourceID=<id>;..." as RunReportParam reads it); a define that is itself a
// data-set definition (the XML of CtrlDesignUtil) is used as it is.
package com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory;

import com.dornemex.bos.datawizard.edd.ctrlreport.bo.KSQLReportBO;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignQueryModel;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignUtil;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.RunReportParam;

import java.nio.charset.StandardCharsets;

public class ExtendReportFactory {

	public static IExtendReport getExtendReport(Object ctx, String define) throws CtrlReportException {
		CtrlDesignQueryModel model;
		if (define != null && define.trim().startsWith("<")) {
			model = new CtrlDesignQueryModel();
			model.setCommonQuery(CtrlDesignUtil.fromXml(define.trim().getBytes(StandardCharsets.UTF_8)));
		} else {
			String dataSetId = RunReportParam.splitDefineToMap(define).get("DbSourceID");
			if (dataSetId == null) {
				throw new CtrlReportException("数据集定义缺少DbSourceID: " + define);
			}
			model = KSQLReportBO.initModel(ctx, dataSetId, null);
		}
		return new IExtendReport(ctx, model);
	}
}
