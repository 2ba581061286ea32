// Stand-in for the hosting platform's app metadata cache. The apps deployed on this host are those
// with services in kd/bos/servicehelper/services.properties; an app's id is its number.
// (kd.bos.entity.AppMetadataCache).
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class AppMetadataCache {

	public static AppInfo getAppInfo(String appNumber) {
		Properties services = new Properties();
		try (InputStream in = AppMetadataCache.class.getResourceAsStream("/kd/bos/servicehelper/services.properties")) {
			services.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (String key : services.stringPropertyNames()) {
			if (key.startsWith(appNumber + ".")) {
				return new AppInfo(appNumber);
			}
		}
		return null;
	}
}
