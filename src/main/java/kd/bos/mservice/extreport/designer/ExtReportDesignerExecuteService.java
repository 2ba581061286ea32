/*
 * Exposes dataset execution for the extended-report designer by passing both fetch calls to one
 * ExtReportDesignerExecuteDomain that is built on first use. The container injects the context and
 * DB executor through the setters. The domain copies those references only when it is first
 * created, so the setters must run before the first fetch, and later setter calls do not reach a
 * domain that already exists.
 */
package kd.bos.mservice.extreport.designer;

import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.report.ext.service.po.ExtDataSetSegment;
import com.dornemex.bos.report.ext.service.po.ExtDataSetTransModel;
import com.dornemex.bos.report.ext.service.po.ExtParameterTransModel;
import com.dornemex.cosmic.ctrl.kds.expans.model.data.spec.exception.AbstractExtDataException;

import java.util.Map;

import kd.bos.mservice.extreport.designer.domain.ExtReportDesignerExecuteDomain;

public class ExtReportDesignerExecuteService implements IQingContextable, IDBAccessable {

	private QingContext qingContext;

	private ITransactionManagement tx;

	private IDBExcuter dbExcuter;

	/**
	 * Built by getExtReportDesignerExecuteDomain on first use and reused for the life of this
	 * service instance.
	 */
	private ExtReportDesignerExecuteDomain extReportDesignerExecuteDomain;

	@Override
	public void setQingContext(QingContext qingContext) {
		this.qingContext = qingContext;
	}

	@Override
	public void setDbExcuter(IDBExcuter dbExcuter) {
		this.dbExcuter = dbExcuter;
	}

	@Override
	public void setTx(ITransactionManagement tx) {
		this.tx = tx;
	}

	/**
	 * Builds the domain only when the field is still null and wires in only the executor and the
	 * context; the transaction manager is not passed on.
	 */
	private ExtReportDesignerExecuteDomain getExtReportDesignerExecuteDomain() {
		if (extReportDesignerExecuteDomain == null) {
			extReportDesignerExecuteDomain = new ExtReportDesignerExecuteDomain();
			extReportDesignerExecuteDomain.setDbExcuter(dbExcuter);
			extReportDesignerExecuteDomain.setQingContext(qingContext);
		}
		return extReportDesignerExecuteDomain;
	}

	/**
	 * Passes all six arguments through unchanged, and any exception from the domain reaches the
	 * caller as is.
	 */
	public ExtDataSetTransModel fetchExtDataSetSimpleModel(String reportId, int datasetType, String datasetAlias,
			String define, String meta, Map<String, ExtParameterTransModel> params) throws Exception {
		return getExtReportDesignerExecuteDomain().fetchExtDataSetSimpleModel(reportId, datasetType, datasetAlias, define, meta, params);
	}

	/**
	 * Uses the same domain instance as fetchExtDataSetSimpleModel, so both calls share its
	 * executor and context.
	 */
	public ExtDataSetSegment fetchExtDataSetSegment(String segmentId) throws InterruptedException, AbstractExtDataException {
		return getExtReportDesignerExecuteDomain().fetchExtDataSetSegment(segmentId);
	}

}
