package com.dornemex.bos.qing.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLUtil {

	/**
	 * Appends name=value to the query string, URL-encoding the value as UTF-8. A null value is
	 * appended as empty.
	 */
	public static String appendParamToUrl(String url, String name, String value) {
		String encoded;
		try {
			encoded = value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		String separator = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
		return url + separator + name + "=" + encoded;
	}
}
