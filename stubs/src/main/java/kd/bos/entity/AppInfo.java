// Stand-in for the hosting platform's app metadata record. App names are listed in
// kd/bos/entity/appnames.properties (number = name); an app not listed there is named by its id.
// (kd.bos.entity.AppInfo).
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class AppInfo {

	private final String id;

	public AppInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		Properties names = new Properties();
		try (InputStream in = AppInfo.class.getResourceAsStream("/kd/bos/entity/appnames.properties")) {
			if (in != null) {
				names.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return names.getProperty(id, id);
	}
}
