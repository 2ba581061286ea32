// Stand-in for the report engine's data-set factory (com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory.ExtendReportFactory):
// a define names a stored data set ("DbSourceID=<id>;..." as RunReportParam reads it).
package com.dornemex.bos.datawizard.edd.ctrlreport.datasetfactory;

import com.dornemex.bos.datawizard.edd.ctrlreport.bo.KSQLReportBO;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.RunReportParam;

public class ExtendReportFactory {

	public static IExtendReport getExtendReport(Object ctx, String define) throws CtrlReportException {
		String dataSetId = RunReportParam.splitDefineToMap(define).get("DbSourceID");
		if (dataSetId == null) {
			throw new CtrlReportException("数据集定义缺少DbSourceID: " + define);
		}
		return new IExtendReport(ctx, KSQLReportBO.initModel(ctx, dataSetId, null));
	}
}
