package kd.bos.mservice.qing;

import com.dornemex.bos.qing.common.strategy.license.QingLicenseCheckResult;

/**
 * <pre>
 * Title：轻分析License服务类
 * 功能：
 * 	1. 针对轻分析产品License验证
 * 	2. 提供发布、推送等场景下的License验证
 * </pre>
 */
public interface IQingLicenseService {

	/**
	 * Returns only an int result code, so callers get no error reason or license details, unlike
	 * the publish and push checks.
	 */
	int checkLicence();

	/**
	 * Report license check, likewise an int code without the details carried by
	 * QingLicenseCheckResult.
	 */
	int checkQingReportLicence();
	
	/**
	 * 轻分析Embedded License验证方法
	 * 
	 * @param licenseKey embedded付费用户的License标识
	 * @param platform 	平台的ClientID
	 * @param instanceene 产品标识
	 * @return License验证结果码
	 */
	int checkEmbeddedLicence(String licenseKey,String platform,String instanceene);
	
	/**
	 * 发布场景下的License验证
	 * @param appId 嵌入式产品标识AppId
	 * @return 包含License验证结果和相关错误原因以及License信息
	 */
	QingLicenseCheckResult checkLicenseForPublish(String appId);

	/**
	 * 推送场景下的License验证
	 * @param appId 嵌入式产品标识AppId
	 * @param type 推送类型
	 * @return 包含License验证结果和相关错误原因以及License信息
	 */
	QingLicenseCheckResult checkLicenseForPush(String appId, String type);
}
