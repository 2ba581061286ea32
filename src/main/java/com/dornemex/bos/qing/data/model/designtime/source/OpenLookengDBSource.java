/*
 * Extends DBSource with a URL, a schema and connection properties, and appends the URL and schema
 * to the parent digest.
 */
package com.dornemex.bos.qing.data.model.designtime.source;

import java.util.List;
import java.util.Properties;

/**
 * A database reached through an OpenLookeng JDBC URL with connection properties, instead of host,
 * port and database name.
 */
public class OpenLookengDBSource extends DBSource {

	private String schema;
	private String url;
	private Properties properties;

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	/**
	 * Appends each given statement to the inherited list rather than replacing it; a null argument
	 * is ignored.
	 */
	public void setUserSqls(List<UserSQL> userSqls) {
		if (userSqls != null) {
			for (UserSQL userSql : userSqls) {
				addUserSql(userSql);
			}
		}
	}

	@Override
	public String getSourceHashCode() {
		// The result is the 32-digit parent digest followed by raw text, e.g.
		// "<digest>|<url>|null" when no schema is set; properties are left out.
		return super.getSourceHashCode() + "|" + url + "|" + schema;
	}
}
