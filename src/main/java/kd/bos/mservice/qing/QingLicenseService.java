/*
 * Answers each licence question by delegating to a checker chosen on every call: the registered
 * IQingLicenceChecker strategy when one exists, otherwise a new COSMICQingLicenseChecker. The
 * integer codes and check results come back unchanged, so their meaning is the checker's.
 */
package kd.bos.mservice.qing;

import com.dornemex.bos.qing.common.strategy.CustomStrategyRegistrar;
import com.dornemex.bos.qing.common.strategy.license.IQingLicenceChecker;
import com.dornemex.bos.qing.common.strategy.license.QingLicenseCheckResult;

import kd.bos.mservice.qing.common.security.COSMICQingLicenseChecker;

/**
 * 轻分析License服务: hands each check on to the registered licence checker, or to the platform
 * checker over QingLicenseHelper when none is registered.
 */
public class QingLicenseService implements IQingLicenseService {

	/**
	 * The registrar is asked again on each call and no checker is kept between calls, so whichever
	 * strategy is registered at call time decides.
	 */
	private static IQingLicenceChecker getChecker() {
		IQingLicenceChecker checker = CustomStrategyRegistrar.getStrategy(IQingLicenceChecker.class);
		return checker != null ? checker : new COSMICQingLicenseChecker();
	}

	@Override
	public int checkLicence() {
		return getChecker().checkLicence();
	}

	@Override
	public int checkQingReportLicence() {
		return getChecker().checkQingReportLicense();
	}

	@Override
	public int checkEmbeddedLicence(String licenseKey, String platform, String instanceene) {
		return getChecker().checkEmbeddedLicence(licenseKey, platform, instanceene);
	}

	@Override
	public QingLicenseCheckResult checkLicenseForPublish(String appId) {
		return getChecker().checkLicenseForPublish(appId);
	}

	@Override
	public QingLicenseCheckResult checkLicenseForPush(String appId, String type) {
		return getChecker().checkLicenseForPush(appId, type);
	}
}
