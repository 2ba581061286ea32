/*
 * Strategy for license checks: some calls return int codes, while others return a
 * QingLicenseCheckResult with a flag and message for publishing, pushing or themes.
 */
package com.dornemex.bos.qing.common.strategy.license;

import com.dornemex.bos.qing.common.strategy.ICustomStrategy;

public interface IQingLicenceChecker extends ICustomStrategy {
	int checkLicence();

	/**
	 * The overloads differ by arguments: plugin, license and subject here, or license id with a
	 * version type below.
	 */
	int checkEmbeddedLicence(String pluginId, String licenseId, String subject);

	int checkEmbeddedLicence(String licenceId, String qingVersionType);

	int checkQingReportLicense();
	
	QingLicenseCheckResult checkLicenseForPublish(String userId);

	QingLicenseCheckResult checkLicenseForPush(String fileTypeCategory, String userId);

	QingLicenseCheckResult checkLicenseForTheme(String userId);

}
