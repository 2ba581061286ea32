/*
 * Counts a path as mounted only when it is a readable, listable directory.
 */
package com.dornemex.bos.qing.dfs.common.service;

import java.io.File;

public class MountServie {

	public static boolean isMounted(String path) {
		if (path == null) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() && dir.canRead() && dir.list() != null;
	}
}
