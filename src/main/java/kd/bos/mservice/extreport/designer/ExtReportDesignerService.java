/*
 * Serves the extended-report designer: reading and writing view configuration, loading report
 * content and metadata, listing groups and reports, checking names, and saving reports, plus
 * reading formula configuration and evaluating formulas in batches. Each public operation first
 * calls checkPermision and then either passes the call to one of two domain objects built on first
 * use or, for formulas, calls a business service through DispatchServiceHelper. The context,
 * transaction manager, DB executor and schedule engine arrive through setters and are copied into
 * a domain only when that domain is created, so all of them must be set before the first
 * operation.
 */
package kd.bos.mservice.extreport.designer;

import com.dornemex.bos.extreport.manage.model.ExtReportBO;
import com.dornemex.bos.extreport.manage.model.ExtReportGroupsVO;
import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.extreport.manage.model.ExtReportsVO;
import com.dornemex.bos.qing.common.context.IQingContextable;
import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBAccessable;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import java.sql.SQLException;

import kd.bos.mservice.extreport.designer.domain.ExtReportDesignerDomain;
import kd.bos.mservice.extreport.designer.domain.ExtReportDomain;
import kd.bos.mservice.extreport.manage.exception.ExtReportManagementException;
import kd.bos.mservice.extreport.manage.exception.ExtReportNameDuplicateException;
import kd.bos.servicehelper.DispatchServiceHelper;

public class ExtReportDesignerService implements IQingContextable, IDBAccessable {

	private QingContext qingContext;

	private ITransactionManagement tx;

	private IDBExcuter dbExcuter;

	/**
	 * Handed only to the metadata domain; the designer domain never receives it.
	 */
	private IScheduleEngine scheduleEngine;

	private ExtReportDesignerDomain extReportDesignerDomain;

	/**
	 * Metadata domain built on demand by getExtReportMetaDomain; unlike
	 * getExtReportDesignerDomain, that accessor is public, so outside code gets this same shared
	 * instance.
	 */
	private ExtReportDomain extReportMetaDomain;

	public void setScheduleEngine(IScheduleEngine scheduleEngine) {
		this.scheduleEngine = scheduleEngine;
	}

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
	 * Creates the designer domain once and wires in the transaction manager, executor and context
	 * as they stand at that moment; later setter calls leave an existing domain unchanged.
	 */
	private ExtReportDesignerDomain getExtReportDesignerDomain() {
		if (extReportDesignerDomain == null) {
			extReportDesignerDomain = new ExtReportDesignerDomain();
			extReportDesignerDomain.setTx(tx);
			extReportDesignerDomain.setDbExcuter(dbExcuter);
			extReportDesignerDomain.setQingContext(qingContext);
		}
		return extReportDesignerDomain;
	}

	/**
	 * Same build-once pattern as the designer domain, but it also passes the schedule engine, so
	 * setScheduleEngine must run before the first call that reaches this accessor.
	 */
	public ExtReportDomain getExtReportMetaDomain() {
		if (extReportMetaDomain == null) {
			extReportMetaDomain = new ExtReportDomain();
			extReportMetaDomain.setTx(tx);
			extReportMetaDomain.setDbExcuter(dbExcuter);
			extReportMetaDomain.setQingContext(qingContext);
			extReportMetaDomain.setScheduleEngine(scheduleEngine);
		}
		return extReportMetaDomain;
	}

	private void checkPermision() {

	}

	public String fetchViewConfigByIdentifier(String identifier) throws AbstractQingIntegratedException, SQLException {
		checkPermision();
		return getExtReportDesignerDomain().fetchViewConfigByIdentifier(identifier);
	}

	public void saveViewConfigByIdentifier(String identifier, String viewConfig) throws AbstractQingIntegratedException, SQLException {
		checkPermision();
		getExtReportDesignerDomain().saveViewConfigByIdentifier(identifier, viewConfig);
	}

	public byte[] findReportContentByUuid(String reportUuid) throws AbstractQingIntegratedException, SQLException {
		checkPermision();
		return getExtReportMetaDomain().findReportContentByUuid(reportUuid);
	}

	public ExtReportVO findReportInfoByUuid(String reportUuid) throws AbstractQingIntegratedException, SQLException {
		checkPermision();
		return getExtReportMetaDomain().findReportInfoByUuid(reportUuid);
	}

	public ExtReportsVO findReportInfosByGroupId(String groupId) throws AbstractQingIntegratedException, SQLException {
		checkPermision();
		return getExtReportMetaDomain().findReportInfosByGroupId(groupId);
	}

	public ExtReportGroupsVO findReportGroupInfos() throws AbstractQingIntegratedException, SQLException {
		checkPermision();
		return getExtReportMetaDomain().findReportGroupInfos();
	}

	public boolean checkReportNameRepeat(String groupId, String reportName) throws AbstractQingIntegratedException, SQLException {
		checkPermision();
		return getExtReportMetaDomain().checkReportNameRepeat(groupId, reportName);
	}

	/**
	 * Any name-duplicate or management exception raised by the metadata domain reaches the caller
	 * unchanged, and the returned String is whatever the domain produces.
	 */
	public String saveReportData(ExtReportBO extReportBO) throws AbstractQingIntegratedException, SQLException,
			ExtReportNameDuplicateException, ExtReportManagementException {
		checkPermision();
		return getExtReportMetaDomain().saveReportData(extReportBO);
	}

	/**
	 * 获取公式配置信息
	 */
	public String findFormulaConfigs() {
		checkPermision();
		// Calls getFormulaConfig on the CalculateMsService business service with an empty argument
		// array; the reply is cast to String, so a null reply comes back as null and any
		// non-String reply throws ClassCastException.
		return (String) DispatchServiceHelper.invokeBizService("fi", "bcm", "CalculateMsService", "getFormulaConfig", new Object[] {});
	}

	/**
	 * 计算公式
	 * 
	 * @param jsonFormulaExpr
	 *            要计算的公式表达式
	 * @param jsonCommonParams
	 *            要计算的公式的参数
	 * @return jsonResult
	 */
	public String batchExecuteFormulas(String jsonFormulaExpr, String jsonCommonParams) {
		checkPermision();
		// Puts the two JSON strings into the argument array in this order, expression first and
		// parameters second, for calculateFormulas on the same service; the reply gets the same
		// String cast as in findFormulaConfigs.
		return (String) DispatchServiceHelper.invokeBizService("fi", "bcm", "CalculateMsService", "calculateFormulas", new Object[] { jsonFormulaExpr, jsonCommonParams });
	}
}
