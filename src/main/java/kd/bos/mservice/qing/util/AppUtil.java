/*
 * Looks up an application's display name by its number in the platform app metadata cache. It
 * throws IntegratedRuntimeException when the number is null or when no app is cached for it.
 */
package kd.bos.mservice.qing.util;

import com.dornemex.bos.qing.common.exception.IntegratedRuntimeException;

import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;

public class AppUtil {

	public static String loadAppNameByAppNumber(String appNumber) throws IntegratedRuntimeException {
		AppInfo appInfo = appNumber == null ? null : AppMetadataCache.getAppInfo(appNumber);
		if (appInfo == null) {
			throw new IntegratedRuntimeException("app not found:" + appNumber);
		}
		return appInfo.getName();
	}
}
