/*
 * Close helpers for result sets and readers: a null argument is ignored, and any exception from
 * close is logged as a warning instead of being rethrown.
 */
package com.dornemex.bos.extreport.utils;

import java.io.Reader;
import java.sql.ResultSet;

import com.dornemex.bos.qing.util.LogUtil;

public class CloseUtil {

	public static void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				LogUtil.warn("close failed", e);
			}
		}
	}

	public static void close(Reader reader) {
		if (reader != null) {
			try {
				reader.close();
			} catch (Exception e) {
				LogUtil.warn("close failed", e);
			}
		}
	}
}
