/*
 * Declares four write operations that each report type's domain supports: save or update, delete,
 * copy and move. Callers obtain an implementation from the factory and use it without knowing its
 * concrete type. Failures surface as either the platform exception or
 * ExtReportManagementException.
 */
package kd.bos.mservice.extreport.manage.domain;

import com.dornemex.bos.extreport.manage.model.ExtReportVO;
import com.dornemex.bos.qing.common.exception.AbstractQingIntegratedException;

import kd.bos.mservice.extreport.manage.exception.ExtReportManagementException;

public interface IExtReportDomain {
	ExtReportVO saveOrUpdateExtReport(ExtReportVO extReportVO, String userID) throws AbstractQingIntegratedException, ExtReportManagementException;
	
	void deleteExtReport(String extReportID, boolean isDeletePublish, String userID) throws AbstractQingIntegratedException, ExtReportManagementException;
	
	ExtReportVO copyExtReport(ExtReportVO extReportVO, String userID) throws AbstractQingIntegratedException, ExtReportManagementException;
	
	ExtReportVO moveExtReport(String extReportID, String extReportName,String extReportGroupID, String userID) throws AbstractQingIntegratedException, ExtReportManagementException;
	
}
