// Stand-in for the report engine's data-set loader (com.dornemex.bos.datawizard.edd.ctrlreport.bo.KSQLReportBO):
// reads the stored data set through the product's SQL-designer proxy and parses its definition.
package com.dornemex.bos.datawizard.edd.ctrlreport.bo;

import com.dornemex.bos.datawizard.edd.ctrlsqldesign.KSQLReportInfo;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.CtrlReportException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.exception.DataSetContentNotExistsException;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignQueryModel;
import com.dornemex.bos.datawizard.edd.ctrlsqldesign.model.CtrlDesignUtil;
import com.dornemex.bos.extreport.common.strategy.ExtReportCustomStrategyRegistrar;
import com.dornemex.bos.extreport.common.strategy.IProxyFactory;

public class KSQLReportBO {

	public static CtrlDesignQueryModel initModel(Object ctx, String dataSetId, Object cache) throws CtrlReportException {
		IProxyFactory factory = ExtReportCustomStrategyRegistrar.getStrategy(IProxyFactory.class);
		if (factory == null) {
			throw new CtrlReportException("数据服务未注册");
		}
		KSQLReportInfo info;
		try {
			info = factory.createSQLDesignerProxy(ctx).findDataSource(dataSetId);
		} catch (Exception e) {
			throw new CtrlReportException(e.getMessage(), e);
		}
		if (info == null || info.getContent() == null || info.getContent().length == 0) {
			throw new DataSetContentNotExistsException("数据集[" + dataSetId + "]不存在");
		}
		CtrlDesignQueryModel model = new CtrlDesignQueryModel();
		model.setCommonQuery(CtrlDesignUtil.fromXml(info.getContent()));
		return model;
	}
}
