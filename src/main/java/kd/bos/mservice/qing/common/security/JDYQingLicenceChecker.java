/*
 * Implements the licence-checker strategy using only user-group membership tests and never asks
 * whether a module is purchased. The embedded-control, publish, push and theme checks all reuse
 * the analysis-group test. Only the report check uses the report group. A user outside the group
 * gets 3010002 for analysis and 3010005 for reports.
 */
package kd.bos.mservice.qing.common.security;

import com.dornemex.bos.qing.common.strategy.license.IQingLicenceChecker;
import com.dornemex.bos.qing.common.strategy.license.QingLicenseCheckResult;

/**
 * 许可校验实现类
 */
public class JDYQingLicenceChecker implements IQingLicenceChecker {
    
	@Override
    public int checkLicence() {
    	if (QingLicenseHelper.checkUserInQingAnalysisGroup()) {
    		return 0;
    	}
    	else {
        // 无权限
        return 3010002;
    	}
    }
    
	/**
	 * Both embedded overloads ignore their arguments and return checkLicence's code, either 0 or
	 * 3010002.
	 */
	@Override
    public int checkEmbeddedLicence(String formId,String pageId,String ctrlKey) {
        //表单内嵌控件的许可跟随轻分析
        return checkLicence();
    }

    @Override
	public int checkEmbeddedLicence(String billFormId, String ctrlPlugin) {
        //表单内嵌控件的许可跟随轻分析
        return checkLicence();
    }
    
	@Override
    public int checkQingReportLicense() {
        if (QingLicenseHelper.checkUserInQingReportGroup()) {
            return 0;
        } else {
            // 无权限
            return 3010005;
        }
    }

    /**
     * On failure, the code 3010002 is returned as the result's message string. The push and theme
     * checks below behave the same way and ignore their ids.
     */
    @Override
    public QingLicenseCheckResult checkLicenseForPublish(String publishId) {
        if (QingLicenseHelper.checkUserInQingAnalysisGroup()) {
            return new QingLicenseCheckResult(true, null);
        } else {
            // 无权限
            return new QingLicenseCheckResult(false, String.valueOf(3010002));
        }
    }

    @Override
    public QingLicenseCheckResult checkLicenseForPush(String pushTarget, String configId) {
        if (QingLicenseHelper.checkUserInQingAnalysisGroup()) {
            return new QingLicenseCheckResult(true, null);
        } else {
            // 无权限
            return new QingLicenseCheckResult(false, String.valueOf(3010002));
        }
    }

    @Override
    public QingLicenseCheckResult checkLicenseForTheme(String themeID) {
        if (QingLicenseHelper.checkUserInQingAnalysisGroup()) {
            return new QingLicenseCheckResult(true, null);
        } else {
            // 无权限
            return new QingLicenseCheckResult(false, String.valueOf(3010002));
        }
    }

    public String getId() {
        return IQingLicenceChecker.class.getName();
    }
    
}
