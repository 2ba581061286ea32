// Stand-in for the hosting platform's licence service (kd.bos.servicehelper.license.LicenseServiceHelper).
// This stand-in holds no purchased licence group and no user assignment, so every check refuses.
package kd.bos.servicehelper.license;

import kd.bos.license.api.LicenseCheckResult;

public class LicenseServiceHelper {

	public static LicenseCheckResult checkGroup(String groupId) {
		return new LicenseCheckResult(false, "许可分组" + groupId + "未购买");
	}

	public static LicenseCheckResult checkUserInGroup(long userId, Long groupNumber) {
		return new LicenseCheckResult(false, "许可分组" + groupNumber + "未分配给用户" + userId);
	}

	public static int getModeType() {
		return Integer.getInteger("kd.license.modeType", 0);
	}

	public static String getPubTenantType() {
		return System.getProperty("kd.license.pubTenantType");
	}
}
