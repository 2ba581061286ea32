package com.dornemex.bos.qing.util;

import java.io.Closeable;

public class CloseUtil {

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				LogUtil.warn("close failed", e);
			}
		}
	}
}
