/*
 * Static licence checks for the analysis and report modules, shared by the checker
 * implementations. Each area has a module purchase test and a per-user membership test that reads
 * the user id from the request context. The combined checks run the purchase test first and return
 * 0/1/-1 or a QingLicenseCheckResult carrying a string code. Embedded-control checks add a
 * form-type step and a whitelist step before those tests. Publish and push checks read the source
 * record through a database executor from the strategy registry, then pick the report or analysis
 * check from its source type.
 */
package kd.bos.mservice.qing.common.security;

import com.dornemex.bos.qing.common.dao.IDBExcuter;
import com.dornemex.bos.qing.common.dao.ResultHandler;
import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.ICustomDBStrategy;
import com.dornemex.bos.qing.common.strategy.license.QingLicenseCheckResult;
import com.dornemex.bos.qing.publish.model.PublishPO;
import com.dornemex.bos.qing.publish.model.PublishSourceEnum;
import com.dornemex.bos.qing.publish.util.PublishUtil;
import com.dornemex.bos.qing.util.LogUtil;
import com.dornemex.bos.qing.util.StringUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.context.RequestContext;
import kd.bos.form.FormMetadataCache;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.mservice.qing.bill.data.FormMserviceUtil;
import kd.bos.mservice.qing.bill.exception.FormAPICallException;
import kd.bos.mservice.qing.util.QingEmbededWhitePaper;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 *
 * 许可检测帮助类
 *
 */
public class QingLicenseHelper {
    /**
     * Each string constant goes to the purchase check and each Long constant to the membership
     * check, paired by module.
     */
    private static final String QING_GROUP_NUMBER_S = "CP_DATA";
    private static final Long QING_GROUP_NUMBER_L = 12L;
    
    private static final String QING_REPORT_GROUP_NUMBER_S = "CP_QING_RPT";
    private static final Long QING_REPORT_GROUP_NUMBER_L = 442L;

    
    /**
     * Each query binds one id. The two push queries alias their columns to TAGID and SOURCETYPE,
     * so loadPushModel's handler reads either table.
     */
    private static final String LOAD_PUBLISHINFO_BY_PUBLISHID = "SELECT FID,FSOURCE,FTAGID FROM T_QING_PUBLISH WHERE FID = ?";

    private static final String LOAD_PUSHTOLAPP_PUSHMODEL = "SELECT FTAGID as TAGID, FSOURCETYPE as SOURCETYPE FROM T_QING_PUSH_CONFIG_INFO WHERE FID = ?";

    private static final String LOAD_PUSHTOEMAIL_PUSHMODEL = "SELECT FTAGID as TAGID, FPUBLISHSOURCETYPE as SOURCETYPE  FROM T_QING_PUB_EMAIL_CONF WHERE FID = ?";

    /**
     *
     * 判断是否购买bos轻分析模块许可
     *
     * @return boolean
     * <pre>
     *     true  购买许可,可以使用bos轻分析模块
     *     false 未购买许可,不可以使用bos轻分析模块
     * </pre>
     */
    public static boolean checkQingAnalysisModule() {
        LicenseCheckResult result = LicenseServiceHelper.checkGroup(QING_GROUP_NUMBER_S);
        return result.getHasLicense();
    }
    
    /**
     *
     * 判断用户是否有bos轻分析许可权限
     *
     * @return boolean
     * true有许可，false无许可
     */
    public static boolean checkUserInQingAnalysisGroup(){
        RequestContext context = RequestContext.get();
        // Long.parseLong throws NumberFormatException if the context user id is not numeric.
        long userId = Long.parseLong(context.getUserId());
        LicenseCheckResult result = LicenseServiceHelper.checkUserInGroup(userId, QING_GROUP_NUMBER_L);
        return result.getHasLicense();
    }


    /**
     * 判断是否购买轻报表模块许可
     *
     * @return boolean
     * <pre>
     *     true  购买许可,可以使轻报表模块
     *     false 未购买许可,不可以使轻报表模块
     * </pre>
     */
    public static boolean checkQingReportModule() {
        LicenseCheckResult result = LicenseServiceHelper.checkGroup(QING_REPORT_GROUP_NUMBER_S);
        return result.getHasLicense();
    }

    /**
     * 判断用户是否有轻报表许可权限
     *
     * @return boolean
     * true有许可，false无许可
     */
    public static boolean checkUserInQingReportGroup() {
        RequestContext context = RequestContext.get();
        long userId = Long.parseLong(context.getUserId());
        LicenseCheckResult result = LicenseServiceHelper.checkUserInGroup(userId, QING_REPORT_GROUP_NUMBER_L);
        return result.getHasLicense();
    }

    
    
    /**
     *
     * 判断内嵌控件能不能使用
     *
     * @param formId
     * @param pageId
     * @param ctrKey
     * @return int
     * <pre>
     * -1 没有购买模块
     * 1  无权使用 无轻分析许可
     * 0  可以使用
     * </pre>
     */
    public static int checkQingEmbededLicense(String formId, String pageId, String ctrKey) {
        // With a control key, custom forms always go through the purchase and membership tests.
        // Other forms return 0 if the resolved plugin is whitelisted for the form, and otherwise
        // get the same tests. Without a key, custom forms need only the purchase and all other
        // forms return 0.
        if (StringUtils.isNotEmpty(ctrKey)) { //控件是轻分析的内嵌控件
            if (FormMetadataCache.getFormConfig(formId).isCustomForm()) {  //单据是自定义单据
                // 1
                if (checkQingAnalysisModule()) {
                    // 2 用户是否拥有该模块
                    if (checkUserInQingAnalysisGroup()) {
                        return 0;
                    } else {
                        // 无权限
                        return 1;
                    }
                } else {
                    //无购买该模块
                    return -1;
                }
            }
            //非自定义单据内嵌轻分析控件需要在白名单
            String ctrlPlugin;
            try {
                // The plugin is resolved by calling the form service of the form's app with the
                // page id and control key. A call failure is rethrown unchecked, so callers get a
                // RuntimeException instead of a code.
                String appId = FormMserviceUtil.getAppId(formId);
                ctrlPlugin = (String) FormMserviceUtil.invokeFormService(
                        appId,
                        "getQingCtrlPlugin", pageId, ctrKey);
            } catch (FormAPICallException e) {
                throw new RuntimeException(e);
            }
            // Whitelisted form and plugin pairs return 0 without any licence lookup.
            if (QingEmbededWhitePaper.checkExist(formId, ctrlPlugin)) {
                return 0;
            } else {
                // 1
                if (checkQingAnalysisModule()) {
                    // 2 用户是否拥有该模块
                    if (checkUserInQingAnalysisGroup()) {
                        return 0;
                    } else {
                        // 无权限
                        return 1;
                    }
                } else {
                    //无购买该模块
                    return -1;
                }
            }
        } else {
            // 自定义单据只校验模块是否购买
            if (FormMetadataCache.getFormConfig(formId).isCustomForm()) {
                // Example: a custom form with no control key and an unlicensed module returns -1,
                // while a non-custom form in the same case returns 0.
                if (checkQingAnalysisModule()) {
                    return 0;
                }
                return -1;
            }
            return 0;
        }

    }

    /**
     * Uses the same decision table as the three-argument overload. Because the plugin is given
     * directly, no form-service call is made.
     */
    public static int checkQingEmbededLicense(String formId, String ctrlPlugin) {
        if (StringUtils.isNotEmpty(ctrlPlugin)) {// 控件是轻分析的内嵌控件
            if (FormMetadataCache.getFormConfig(formId).isCustomForm()) {// 单据是自定义单据
                // 1
                if (checkQingAnalysisModule()) {
                    // 2 用户是否拥有该模块
                    if (checkUserInQingAnalysisGroup()) {
                        return 0;
                    } else {
                        // 无权限
                        return 1;
                    }
                } else {
                    // 无购买该模块
                    return -1;
                }
            }
            // 非自定义单据内嵌轻分析控件需要在白名单
            if (QingEmbededWhitePaper.checkExist(formId, ctrlPlugin)) {
                return 0;
            } else {
                // 1
                if (checkQingAnalysisModule()) {
                    // 2 用户是否拥有该模块
                    if (checkUserInQingAnalysisGroup()) {
                        return 0;
                    } else {
                        // 无权限
                        return 1;
                    }
                } else {
                    // 无购买该模块
                    return -1;
                }
            }
        } else {
            // 自定义单据只校验模块是否购买
            if (FormMetadataCache.getFormConfig(formId).isCustomForm()) {
                if (checkQingAnalysisModule()) {
                    return 0;
                }
                return -1;
            }
            return 0;
        }

    }
    
    
    /**
     * 
     * 判断用来发布的资源是否有使用权限
     * 
     * @param publishId
     * @return QingLicenseCheckResult
     */
    public static QingLicenseCheckResult checkLicenseForPublish(String publishId) {
        // An empty id passes with a message, the same as a missing record below, so only an
        // existing publish is licence-checked.
        if(StringUtils.isEmpty(publishId)){
            return new QingLicenseCheckResult(true, "发布内容不存在或已被删除");
        }
        
        // 1.获取数据库执行器
        IDBExcuter dbExcuter = getDBExcuter();
        if(dbExcuter == null){
            // Without a registered database strategy, the check fails instead of skipping the
            // lookup.
            return new QingLicenseCheckResult(false, "NullPointerException: 未注入DBExcuter实现");
        }
        
        // 2.从发布表中查询出该发布的内容是来源于轻分析还是轻报表
        PublishPO publishPO = getPublishInfo(publishId, dbExcuter);
        if(publishPO == null){
            return new QingLicenseCheckResult(true, "发布内容不存在或已被删除");
        }
        PublishSourceEnum publishSourceType = publishPO.getPublishSourceType();
        // Only the extreport source uses the report licence. Any other source, including a type
        // left unset because the source column was blank, uses the analysis licence.
        if(PublishSourceEnum.extreport == publishSourceType){
            return checkQingReportLicense();
        }else{
            return checkQingAnalysisLicense();
        }
    }
    
    /**
     * 
     * 判断推送到IM或企业邮箱的资源是否有使用权限
     * 
     * @param pushTarget 推送目标：lapp或email
     * @param configId
     * @return QingLicenseCheckResult
     */
    public static QingLicenseCheckResult checkLicenseForPush(String pushTarget, String configId) {
        IDBExcuter dbExcuter = getDBExcuter();
        if(null == dbExcuter)
        {
            return new QingLicenseCheckResult(false, "未注入DBExcuter");
        }
        String sql = null;
        // The target comparison is case-sensitive. Anything other than exactly lapp or email,
        // including null, fails with the target in the message.
        if("lapp".equals(pushTarget))
        {
            sql = LOAD_PUSHTOLAPP_PUSHMODEL;
        }
        else if("email".equals(pushTarget))
        {
            sql = LOAD_PUSHTOEMAIL_PUSHMODEL;
        }
        
        if(sql == null){
            return new QingLicenseCheckResult(false, "未知定时推送类型：" + pushTarget);
        }
        
        PushModel pushModel = loadPushModel(dbExcuter, sql, configId);
        if(pushModel != null){
            String tagId = pushModel.getTagId();
            String publishSource = pushModel.getSourceType();
            // A tag that PublishUtil recognises as a publish id is checked again through
            // checkLicenseForPublish. Otherwise the row's source type, compared with extreport
            // ignoring case, chooses the report check. A missing row or failed query falls back to
            // the analysis check.
            if(tagId != null && PublishUtil.isPublish(tagId)){
                return checkLicenseForPublish(tagId);
            }
            else if (PublishSourceEnum.extreport.name().equalsIgnoreCase(publishSource)){
                return checkQingReportLicense();
            }else{
                return checkQingAnalysisLicense();
            }
        }
        else
        {
            return checkQingAnalysisLicense();
        }
    }
    
    /**
     * 
     * 判断用户是否有轻分析资源的权限
     * 
     * @return QingLicenseCheckResult
     */
    public static QingLicenseCheckResult checkQingAnalysisLicense() {
        // Returns 3010003 when the module is bought but the user is not in its group. Returns
        // 3010002 when the module is not bought, and the membership test is skipped in that case.
        if (checkQingAnalysisModule()) {
            if (checkUserInQingAnalysisGroup()) {
                return new QingLicenseCheckResult(true, null);
            }
            return new QingLicenseCheckResult(false, String.valueOf(3010003));
        }
        return new QingLicenseCheckResult(false, String.valueOf(3010002));
    }
    
    /**
     * 
     * 判断用户是否有轻报表的权限
     * 
     * @return QingLicenseCheckResult
     */
    public static QingLicenseCheckResult checkQingReportLicense() {
        // Uses the same order as the analysis check, with 3010006 for a user outside the group and
        // 3010005 for an unbought module.
        if (checkQingReportModule()) {
            if (checkUserInQingReportGroup()) {
                return new QingLicenseCheckResult(true, null);
            }
            return new QingLicenseCheckResult(false, String.valueOf(3010006));
        }
        return new QingLicenseCheckResult(false, String.valueOf(3010005));
    }

    /**
     * 主题的许可检测，按轻分析许可校验
     *
     * @param themeID  主题对象id
     * @return
     */
    public static QingLicenseCheckResult checkLicenseForTheme(String themeID) {
        // The theme id is not used; every theme gets the analysis licence check.
        return checkQingAnalysisLicense();
    }

    /**
     * 根据配置ID获取推送轻应用或邮件的配置是轻分析还是轻报表推送所带出的标签
     * @param dbExcuter
     * @param pushLappSql
     * @param configId
     * @return
     */
    private static PushModel loadPushModel(IDBExcuter dbExcuter,
            String pushLappSql, String configId) {
        PushModel pushModel;
        try {
            // The handler reads only the first row. No row gives null, and any query exception is
            // logged and also gives null, so the caller treats both the same.
            pushModel = (PushModel)dbExcuter.query(pushLappSql, new Object [] {configId}, 
                    new ResultHandler<PushModel>() {
                        @Override
                        public PushModel handle(ResultSet rs) throws SQLException {
                            if(rs.next())
                            {
                                PushModel pushModel = new PushModel();
                                pushModel.setTagId(rs.getString("TAGID"));
                                pushModel.setSourceType(rs.getString("SOURCETYPE"));
                                return pushModel;
                            }
                            return null;
                        }
            });
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
            return null;
        }
        return pushModel;
    }

    /**
     * Holds the tag id and source type read by loadPushModel from either push table.
     */
    private static class PushModel {
        private String tagId;
        private String sourceType;
        
        public PushModel() {
            
        }

        public String getTagId() {
            return tagId;
        }

        public void setTagId(String tagId) {
            this.tagId = tagId;
        }

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }
        
    }

    
    
    /**
     * 
     * 内部微服务返回int，需要再封装为model
     * 
     * @param result
     * @return QingLicenseCheckResult
     */
    private static QingLicenseCheckResult parseIntResultToModel(int result) {
        QingLicenseCheckResult checkResult;
        // Maps the -1/0/1 embedded result to a result model. 0 passes, 1 gives 3010003, and -1 or
        // any other value gives 3010002.
        switch (result) {
            case -1:
                checkResult = new QingLicenseCheckResult(false, String.valueOf(3010002));
                break;
            case 0:
                checkResult = new QingLicenseCheckResult(true, null);
                break;
            case 1:
                checkResult = new QingLicenseCheckResult(false, String.valueOf(3010003));
                break;
            default:
                checkResult = new QingLicenseCheckResult(false, String.valueOf(3010002));
        }
        return checkResult;
    }
    
    private static PublishPO getPublishInfo(String publishId, IDBExcuter dbExcuter) {
        PublishPO publishPO = null;
        try {
            publishPO = (PublishPO) dbExcuter.query(LOAD_PUBLISHINFO_BY_PUBLISHID, new Object[] { publishId },
                    new ResultHandler<PublishPO>() {
                        @Override
                        public PublishPO handle(ResultSet rs) throws SQLException {
                            PublishPO publishInfo = null;
                            if (rs.next()) {
                                publishInfo = new PublishPO();
                                publishInfo.setId(rs.getString("FID"));
                                String source = rs.getString("FSOURCE");
                                // A null or blank FSOURCE leaves the source type unset. A
                                // non-blank value must match an enum constant name exactly for
                                // valueOf to succeed.
                                if(source != null && !"".equals(source.trim())){
                                    publishInfo.setPublishSourceType(PublishSourceEnum.valueOf(source));
                                }
                                publishInfo.setTagId(rs.getString("FTAGID"));
                            }
                            return publishInfo;
                        }
                    });
        } catch (Exception e) {
            // On failure, the error is logged and null is returned. checkLicenseForPublish treats
            // that as a missing record and returns a passing result.
            LogUtil.error(e.getMessage(), e);
        }
        return publishPO;
    }
    
    private static IDBExcuter getDBExcuter(){
        // Returns null when no database strategy is registered, and both publish and push checks
        // turn that into a failed result.
        ICustomDBStrategy customDbService = (ICustomDBStrategy) CustomStrategyRegistrar.getStrategy(ICustomDBStrategy.class);
        if(customDbService != null) {
            return customDbService.getDBExecutor();
        }
        return null;
    }
    
    /**
     * 是否是星瀚的K3Cloud产品
     * 
     * @return boolean
     */
	public static boolean isCosmicK3CloudProduct() {
		// Returns true only when the licence service reports mode type 2.
		int productModeType = LicenseServiceHelper.getModeType();
		if (productModeType == 2) {
			return true;
		}
		return false;
	}
	
}
