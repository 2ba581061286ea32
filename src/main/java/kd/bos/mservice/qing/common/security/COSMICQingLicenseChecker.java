/*
 * Implements the licence-checker strategy by turning QingLicenseHelper results into the integer
 * codes or result objects the interface returns. The module purchase check runs before the
 * user-group check, so the per-user lookup happens only when the module is licensed. The two
 * embedded-control overloads map the helper's -1/0/1 result onto those codes. The publish, push
 * and theme checks pass straight through to the helper.
 */
package kd.bos.mservice.qing.common.security;

import com.dornemex.bos.qing.common.strategy.license.IQingLicenceChecker;
import com.dornemex.bos.qing.common.strategy.license.QingLicenseCheckResult;

/**
 * 许可校验实现类
 */
public class COSMICQingLicenseChecker implements IQingLicenceChecker {
    
    /**
     * Returns 0 only when the module is licensed and the current user is in its group. A licensed
     * module with the user outside the group gives 3010003, and an unlicensed module gives
     * 3010002.
     */
    @Override
    public int checkLicence() {
        if (QingLicenseHelper.checkQingAnalysisModule()) {
            // 2 用户是否拥有该模块，
            if (QingLicenseHelper.checkUserInQingAnalysisGroup()) {
                return 0;
            }
            else {
                // 无权限
                return 3010003;
            }
        }
        else {
            //没有购买模块
            return 3010002;
        }
    }

    @Override
    public int checkEmbeddedLicence(String billFormId, String pageId, String ctrlKey) {
        int checkResult = QingLicenseHelper.checkQingEmbededLicense(billFormId, pageId, ctrlKey);
        // Helper result 1 becomes 3010003 and -1 becomes 3010002. Any other value becomes -1. For
        // example, a helper result of 1 returns 3010003.
        if (0 == checkResult) {
            //表示内嵌控件有权限
            return 0;
        } else if (checkResult == 1) {
            return 3010003;
        } else if (checkResult == -1) {
            return 3010002;
        } else {
            return -1;
        }
    }

    /**
     * Uses the same mapping as the three-argument overload. Here the helper gets the control
     * plugin directly instead of resolving it from a page id and control key.
     */
    @Override
	public int checkEmbeddedLicence(String billFormId, String ctrlPlugin) {
        int checkResult = QingLicenseHelper.checkQingEmbededLicense(billFormId, ctrlPlugin);
        if (0 == checkResult) {
            //表示内嵌控件有权限
            return 0;
        } else if (checkResult == 1) {
            return 3010003;
        } else if (checkResult == -1) {
            return 3010002;
        } else {
            return -1;
        }
    }
    
    /**
     * Follows the same order as checkLicence, but for the report module. A user outside the group
     * gives 3010006 and an unlicensed module gives 3010005.
     */
    @Override
    public int checkQingReportLicense() {
        if (QingLicenseHelper.checkQingReportModule()) {
            // 2 用户是否拥有该模块，
            if (QingLicenseHelper.checkUserInQingReportGroup()) {
                return 0;
            }
            else {
                // 无权限
                return 3010006;
            }
        }
        else {
            //没有购买模块
            return 3010005;
        }
    }

    @Override
    public QingLicenseCheckResult checkLicenseForPublish(String publishId) {
        return QingLicenseHelper.checkLicenseForPublish(publishId);
    }

    @Override
    public QingLicenseCheckResult checkLicenseForPush(String pushTarget, String configId) {
        return QingLicenseHelper.checkLicenseForPush(pushTarget, configId);
    }

    @Override
    public QingLicenseCheckResult checkLicenseForTheme(String themeID) {
        return QingLicenseHelper.checkLicenseForTheme(themeID);
    }

    /**
     * The id is the interface's fully qualified name, not this class's name.
     */
    public String getId() {
        return IQingLicenceChecker.class.getName();
    }
    
}
