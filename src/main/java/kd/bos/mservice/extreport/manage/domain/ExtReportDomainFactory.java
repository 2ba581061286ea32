/*
 * Chooses a domain implementation by report type string: the data-set type gets a
 * DataSetManageDomain, and the extended-report type gets an ExtReportManageDomain that also
 * receives the schedule engine. Any other value raises ExtReportDomainNotFoundException.
 */
package kd.bos.mservice.extreport.manage.domain;

import com.dornemex.bos.qing.common.context.QingContext;
import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ITransactionManagement;
import com.dornemex.bos.qing.schedule.IScheduleEngine;

import kd.bos.mservice.extreport.manage.exception.ExtReportDomainNotFoundException;
import kd.bos.mservice.extreport.manage.model.ExtRptTypeEnum;

public class ExtReportDomainFactory {
	public static IExtReportDomain getExtReportDomain(String extRptTypeEnum, QingContext qingContext, ITransactionManagement tx, 
							IDBExcuter dbExcuter, IScheduleEngine scheduleEngine) throws ExtReportDomainNotFoundException {
		// The constant is the receiver of equals, so a null type falls through to the exception
		// instead of throwing NullPointerException.
		if(ExtRptTypeEnum.DATA_SET.getType().equals(extRptTypeEnum)) {
			return new DataSetManageDomain(qingContext, tx, dbExcuter);
		} else if(ExtRptTypeEnum.EXT_REPORT.getType().equals(extRptTypeEnum)) {
			return new ExtReportManageDomain(qingContext, tx, dbExcuter, scheduleEngine);
		}
		throw new ExtReportDomainNotFoundException();
	}
}
